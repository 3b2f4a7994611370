/*
 * Tests the product walls opened from the home page: a sector wall and the urgent-sale wall, both
 * SessionActivity grids. Expected contents come from the backend server's state, its products
 * filtered by sector_id, and the page size from its settings. The grid must show the first
 * productPage items, then all of them after a pull up. Once the server has no more, the grid's
 * mode changes from BOTH to PULL_DOWN_TO_REFRESH, and a pull down starts over from the first page.
 * A separate test gives the product parser a JSON answer without a list in three modes and expects
 * 1 from each.
 */
package com.lordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.ProductListTestCase;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.business.entity.ProductParser;

import org.junit.Test;

import java.util.List;

/** J07, J08: a sector's product wall and the urgent-sale wall. */
public class SessionActivityTest extends ProductListTestCase {

    private static List<String> sectorProducts(String sectorId) {
        // Names of the server's products in the sector, in the server's order, which is the order
        // the wall must show.
        return names(serverProducts(p -> sectorId.equals(p.sector_id)));
    }

    /** Opens the home page and waits for its list. */
    private ListView home() {
        Activity main = openApp();
        final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.fragment_home_list_datashow);
        // An adapter on the home list is taken as the page being loaded.
        waitFor(() -> list.getRefreshableView().getAdapter() != null);
        return list.getRefreshableView();
    }

    @Test
    public void sectorWallPagesUntilTheServerHasNoMore() {
        ListView list = home();
        // the first sector banner row: header, banner, divider, sell panel, then the sector
        View sector = rowAt(list, list.getHeaderViewsCount() + 3);
        // The row's tag holds its SectorInfo; the first sector row must be sector 12.
        assertEquals("12", ((Define.SectorInfo) sector.getTag()).id);
        sector.performClick();

        Activity wall = nextPage();
        assertTrue(wall instanceof SessionActivity);
        assertTrue(texts(wall.getWindow().getDecorView()).contains(app.getString(R.string.session_title)));
        final PullToRefreshGridView grid = (PullToRefreshGridView) wall.findViewById(R.id.activity_session_gridview);
        final List<String> all = sectorProducts("12");
        int pageSize = backend.BackendServer.get().state().settings.productPage;
        // More products than one page holds, so paging is exercised.
        assertTrue(all.size() > pageSize);
        waitFor(() -> !productNames(grid).isEmpty());
        assertEquals(all.subList(0, pageSize), productNames(grid));
        // BOTH means the grid still allows a pull up for more.
        assertEquals(PullToRefreshBase.Mode.BOTH, grid.getMode());

        // the next page joins the first, each product once; then the server has no more
        assertTrue(pull(grid, true));
        waitFor(() -> productNames(grid).size() > pageSize);
        assertEquals(all, productNames(grid));
        // After the last page the grid allows only pull down, so a further pull up is refused and
        // returns false.
        assertEquals(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH, grid.getMode());
        assertFalse(pull(grid, true));

        // a sold product shows the sold badge, one on sale does not
        View sold = rowAt(grid.getRefreshableView(), all.indexOf("戴妃包 三格"));
        assertEquals(View.VISIBLE, sold.findViewById(R.id.view_goods_item_img_sold).getVisibility());
        View onSale = rowAt(grid.getRefreshableView(), 0);
        assertEquals(View.INVISIBLE, onSale.findViewById(R.id.view_goods_item_img_sold).getVisibility());
        // The price text is ¥ followed by the server's price.
        assertTrue(texts(onSale).contains("¥" + productNamed(all.get(0)).price));

        // pull down starts again from the first page
        assertTrue(pull(grid, false));
        // A pull down replaces the list with the first page rather than adding to it.
        waitFor(() -> productNames(grid).size() == pageSize);
        assertEquals(all.subList(0, pageSize), productNames(grid));
    }

    @Test
    public void productListsThatCannotBeReadReportAFailure() {
        ProductParser parser = ProductParser.getInstance();
        for (Define.ProductParseMode mode : new Define.ProductParseMode[] {Define.ProductParseMode.ENUM_NEWRELEASE,
                Define.ProductParseMode.ENUM_SECTOR, Define.ProductParseMode.ENUM_SEARCH}) {
            parser.setMode(mode);
            // An answer with a more flag but no product list must make parse return 1 in each
            // mode; the mode name is the assertion's message.
            assertEquals(mode.toString(), 1, parse(parser, "{\"more\":0}"));
        }
    }

    @Test
    public void urgentSaleButtonOpensTheUrgentSaleWall() {
        ListView list = home();
        // The urgent-sale button sits in the home list's sell panel.
        list.findViewById(R.id.view_home_sell_btn_hurrytosell).performClick();
        Activity wall = nextPage();
        assertTrue(wall instanceof SessionActivity);
        final PullToRefreshGridView grid = (PullToRefreshGridView) wall.findViewById(R.id.activity_session_gridview);
        waitFor(() -> !productNames(grid).isEmpty());
        List<String> urgent = sectorProducts("38");
        // The urgent-sale wall shows sector 38's products, first page only.
        assertEquals(urgent.subList(0, backend.BackendServer.get().state().settings.productPage), productNames(grid));
    }
}
