/*
 * Opens new arrivals from the home list's button and compares the product grid with an expected
 * list built from the server's products. The expected list is filtered by a predicate and sorted
 * newest first. Each brand or category choice made on the filter page reloads the grid later, so
 * the test waits until the grid equals the expected list. It then checks the labels on the three
 * filter buttons, which show the current choices.
 */
package com.lordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.ProductListTestCase;
import com.lordetra.application.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import backend.State;

/** J09: new arrivals, filtered by brand and category from the filter page. */
public class LatestActivityTest extends ProductListTestCase {

    /** The names of the server's products that pass the test, newest first. */
    private static List<String> newest(Predicate<State.Product> which) {
        // serverProducts gives the products that pass the predicate; they are sorted here by date,
        // largest first, e.g. dates 5, 9, 7 become 9, 7, 5.
        List<State.Product> products = serverProducts(which);
        // List.sort is stable, so products with equal dates keep the order the server gave them.
        products.sort(Comparator.comparingLong((State.Product p) -> p.date).reversed());
        return names(products);
    }

    @Test
    public void filterChoicesReloadTheNewArrivalsAndShowOnTheButtons() {
        Activity main = openApp();
        final PullToRefreshListView home = (PullToRefreshListView) main.findViewById(R.id.fragment_home_list_datashow);
        // The home list gets its adapter only after loading, and the new-arrivals button sits in
        // that list, so the tap waits for it.
        waitFor(() -> home.getRefreshableView().getAdapter() != null);
        home.findViewById(R.id.view_home_sell_btn_new).performClick();
        Activity latest = nextPage();
        assertTrue(latest instanceof LatestActivity);
        assertTrue(texts(latest.findViewById(R.id.activity_latest_view_title))
                .contains(app.getString(R.string.category_text_filter_new)));
        final PullToRefreshGridView grid = (PullToRefreshGridView) latest.findViewById(R.id.activity_latest_gridview);
        waitFor(() -> !productNames(grid).isEmpty());
        // The first load shows a single page, so only the newest productPage names are expected;
        // subList throws if the server holds fewer products than one page.
        int pageSize = backend.BackendServer.get().state().settings.productPage;
        assertEquals(newest(p -> true).subList(0, pageSize), productNames(grid));
        assertEquals(Arrays.asList("全部品牌", "全部分类", "最新上架"),
                texts(latest.findViewById(R.id.activity_latest_layout_filter)));

        // Choosing a brand reloads the grid with only brand "3" products, still newest first, and
        // the brand button takes the chosen name.
        filter(latest, R.id.activity_latest_view_brand, "爱马仕 Hermès");
        // Expected lists are built before waiting and held in finals so the waitFor lambdas can
        // use them.
        final List<String> hermes = newest(p -> "3".equals(p.brandid));
        waitFor(() -> productNames(grid).equals(hermes));
        assertEquals(Arrays.asList("爱马仕 Hermès", "全部分类", "最新上架"),
                texts(latest.findViewById(R.id.activity_latest_layout_filter)));

        // The category choice adds to the brand choice instead of replacing it: the grid must
        // match brand "3" and category "1" together.
        filter(latest, R.id.activity_latest_view_classify, "包袋");
        final List<String> hermesBags = newest(p -> "3".equals(p.brandid) && "1".equals(p.catagory));
        waitFor(() -> productNames(grid).equals(hermesBags));
        // Each button shows its own choice, and the third label stays 最新上架 throughout.
        assertEquals(Arrays.asList("爱马仕 Hermès", "包袋", "最新上架"),
                texts(latest.findViewById(R.id.activity_latest_layout_filter)));
    }
}
