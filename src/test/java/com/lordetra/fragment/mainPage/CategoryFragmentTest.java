/*
 * Tests the Category tab. One test pages the product grid with pull ups until every server product
 * is shown, then checks the back-to-top button. Another checks that after a brand filter on the
 * new arrivals page, the tab shows its unfiltered first page and default filter labels again. A
 * third checks that a keyword search opens a results page with the matching products.
 */
package com.lordetra.fragment.mainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.ProductListTestCase;
import com.lordetra.activity.LatestActivity;
import com.lordetra.activity.SearchResultActivity;
import com.lordetra.application.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Arrays;
import java.util.List;

/** J11, J13: the Category tab's product grid, also after new arrivals (J09), and its keyword search. */
public class CategoryFragmentTest extends ProductListTestCase {

    @Test
    public void everyProductShowsPagingOnPullUpAndBackToTopReturnsToTheFirst() {
        Activity main = openApp();
        categoryTab(main);
        // back from the Home tab, the tab's grid and its back-to-top button are built anew
        main.findViewById(R.id.activity_main_rb_home).performClick();
        // Lets the tab switch's posted work run before the grid is looked up again.
        idle();
        final PullToRefreshGridView grid = categoryTab(main);
        // Every server product in catalogue order is expected, and the first page holds the
        // server's page size of them.
        final List<String> all = names(serverProducts(p -> true));
        final int pageSize = backend.BackendServer.get().state().settings.productPage;
        assertEquals(all.subList(0, pageSize), productNames(grid));
        // Each pass pulls up and waits until the grid grows, so the loop ends once all products
        // show. For example, 25 products with a page size of 10 take two pulls: 10, then 20, then
        // 25.
        while (productNames(grid).size() < all.size()) {
            final int shown = productNames(grid).size();
            assertTrue(pull(grid, true));
            waitFor(() -> productNames(grid).size() > shown);
        }
        assertEquals(all, productNames(grid));

        // far down the grid the back-to-top button shows; a tap goes back to the first row
        View top = main.findViewById(R.id.fragment_category_img_settop);
        // At the top of the grid the back-to-top button is hidden.
        assertEquals(View.INVISIBLE, top.getVisibility());
        GridView cells = grid.getRefreshableView();
        cells.setSelection(all.size() - 2);
        // A layout pass applies the new selection, so the grid's scroll state updates before the
        // button is checked.
        layOut(cells);
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        layOut(cells);
        // The tap scrolls back to position 0 and hides the button again.
        assertEquals(0, cells.getFirstVisiblePosition());
        assertEquals(View.INVISIBLE, top.getVisibility());
    }

    @Test
    public void comingBackAfterFilteredNewArrivalsShowsEveryProductAgain() {
        Activity main = openApp();
        final List<String> firstPage = productNames(categoryTab(main));
        main.findViewById(R.id.activity_main_rb_home).performClick();
        idle();
        final PullToRefreshListView home = (PullToRefreshListView) main.findViewById(R.id.fragment_home_list_datashow);
        waitFor(() -> home.getRefreshableView().getAdapter() != null);
        home.findViewById(R.id.view_home_sell_btn_new).performClick();
        Activity latest = nextPage();
        assertTrue(latest instanceof LatestActivity);
        // Filters the new arrivals by brand; the expected products are the server's products whose
        // brandid is "3".
        filter(latest, R.id.activity_latest_view_brand, "爱马仕 Hermès");
        final PullToRefreshGridView latestGrid = (PullToRefreshGridView) latest.findViewById(R.id.activity_latest_gridview);
        final List<String> hermes = names(serverProducts(p -> "3".equals(p.brandid)));
        waitFor(() -> productNames(latestGrid).size() == hermes.size() && productNames(latestGrid).containsAll(hermes));
        latest.findViewById(R.id.view_title_layout_left_img).performClick();
        assertTrue(latest.isFinishing());
        // Finishing alone does not run the page's onDestroy here, so the test calls it before
        // going back to the Category tab.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(latest);

        main.findViewById(R.id.activity_main_rb_category).performClick();
        idle();
        // The tab's filters show their default labels again, and the grid returns to the
        // unfiltered first page taken at the start.
        assertEquals(Arrays.asList("全部品牌", "全部分类", "推荐"), texts(main.findViewById(R.id.fragment_category_layout_filter)));
        final PullToRefreshGridView grid = (PullToRefreshGridView) main.findViewById(R.id.fragment_category_gridview);
        waitFor(() -> productNames(grid).equals(firstPage));
    }

    @Test
    public void aKeywordOpensItsSearchResults() {
        Activity main = openApp();
        categoryTab(main);
        ((EditText) main.findViewById(R.id.fragment_category_edit_search)).setText("老花");
        main.findViewById(R.id.fragment_category_btn_confirm).performClick();
        Activity results = nextPage();
        assertTrue(results instanceof SearchResultActivity);
        assertTrue(texts(results.findViewById(R.id.activity_search_result_view_title)).contains("商品列表"));
        final PullToRefreshGridView grid = (PullToRefreshGridView) results.findViewById(R.id.activity_search_result_gridview);
        // the seed's products with the keyword in their name or description, in catalogue order
        waitFor(() -> productNames(grid).equals(Arrays.asList("老花 Speedy 30", "老花短款钱包", "Saddle 马鞍包")));
    }
}
