/*
 * Tests the Mine tab's wish list and recommendations pages against the test backend. Each test
 * first builds the expected row texts from the server state, then opens the page from the Mine
 * tab. It waits for the first page, pulls up for the next page and compares the rendered rows with
 * the expected list. The seed holds seven entries for each list, so one pull up takes the wish
 * grid from six rows to seven and the recommendations list from five to seven.
 */
package com.lordetra.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.AccountTestCase;
import com.lordetra.activity.MainPageActivity;
import com.lordetra.application.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.State;

/** J43, J44: the wish list and my recommendations, each a paged list from the server. */
public class WishRecommendTest extends AccountTestCase {

    /** The text that each row of the list shows in the given view. */
    private static List<String> column(AbsListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        // Returns an empty list while the view has no adapter yet, since the loop condition checks
        // for null before reading the count.
        ListAdapter adapter = wrappedAdapter(list);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for every position, so rows
            // scrolled out of sight are read as well.
            View row = adapter.getView(i, null, list);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void wishListShowsTheStarredProductsAndPages() {
        List<String> starred = new ArrayList<String>();
        // Holds the state's lock while the server's wish ids are mapped to product names, giving
        // the order the grid is expected to show.
        synchronized (state()) {
            for (String id : serverUser().wishes) {
                starred.add(state().product(id).name);
            }
        }
        // Seven wishes, one more than the first page shows, so exactly one pull up is needed to
        // reach them all.
        assertEquals(7, starred.size());
        MainPageActivity home = openMine();
        home.findViewById(R.id.fragment_mine_layout_wish).performClick();
        MyWishActivity wish = (MyWishActivity) nextPage();
        assertTrue(texts(wish.getWindow().getDecorView()).contains(app.getString(R.string.mine_text_wish_title)));
        PullToRefreshGridView grid = (PullToRefreshGridView) wish.findViewById(R.id.activity_my_wish_gridview);

        waitFor(() -> wrappedAdapter(grid.getRefreshableView()) != null);
        // The first page holds the first six starred products, in the server's order.
        assertEquals(starred.subList(0, 6), column(grid.getRefreshableView(), R.id.view_goods_item_text_description));
        // While more pages may follow, the grid allows pulling from both ends.
        assertEquals(PullToRefreshBase.Mode.BOTH, grid.getMode());
        pull(grid, true);
        // Waits for the seventh row instead of asserting at once, because the next page arrives
        // asynchronously.
        waitFor(() -> wrappedAdapter(grid.getRefreshableView()).getCount() == 7);
        assertEquals(starred, column(grid.getRefreshableView(), R.id.view_goods_item_text_description));
        // Once the last page is in, only pulling down is left, and the refresh has finished.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, grid.getMode());
        assertTrue(!grid.isRefreshing());
    }

    @Test
    public void recommendationsListTheRecommendedSalesWithTheirStatus() {
        // Indexed by sale status; entry 6 is a format string that takes the sale price.
        String[] status = app.getResources().getStringArray(R.array.recommend_status);
        List<String> names = new ArrayList<String>();
        List<String> statuses = new ArrayList<String>();
        // user 1's recommendations, newest first
        for (String id : Arrays.asList("200000008", "200000009", "200000011", "200000010", "200000012",
                "200000013", "200000014")) {
            State.SaleOrder sale = state().saleOrder(id);
            // Each listed sale must name the logged-in user as its recommender.
            assertEquals(USER_ID, sale.recommender);
            names.add(app.getString(R.string.consignment_text_name) + sale.name);
            // For example, a sale with status 6 and sale price 2500 formats to the sold text
            // checked just below, and any other status uses its array entry as it stands.
            statuses.add(sale.status == 6 ? String.format(status[6], sale.saleprice) : status[sale.status]);
        }
        assertTrue(statuses.contains("已售出，售价¥2500"));
        MainPageActivity home = openMine();
        home.findViewById(R.id.fragment_mine_layout_myrecommend).performClick();
        MyRecommendActivity recommend = (MyRecommendActivity) nextPage();
        assertTrue(texts(recommend.getWindow().getDecorView()).contains(app.getString(R.string.mine_text_recommend_title)));
        PullToRefreshListView list = (PullToRefreshListView) recommend.findViewById(R.id.activity_my_recommend_listview);

        waitFor(() -> wrappedAdapter(list.getRefreshableView()) != null);
        // The first page shows five recommendations, with the name prefix and status computed
        // above.
        assertEquals(names.subList(0, 5), column(list.getRefreshableView(), R.id.view_consignment_item_text_productname));
        assertEquals(statuses.subList(0, 5), column(list.getRefreshableView(), R.id.view_consignment_item_text_productstatus));
        pull(list, true);
        waitFor(() -> wrappedAdapter(list.getRefreshableView()).getCount() == 7);
        assertEquals(names, column(list.getRefreshableView(), R.id.view_consignment_item_text_productname));
        assertEquals(statuses, column(list.getRefreshableView(), R.id.view_consignment_item_text_productstatus));
        // the next page is empty, and then only pulling down is left
        pull(list, true);
        // The mode change is what marks that the empty page has been handled, so the test waits on
        // it rather than on the row count.
        waitFor(() -> list.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        // The empty page adds nothing to the seven rows.
        assertEquals(7, wrappedAdapter(list.getRefreshableView()).getCount());
    }
}
