/*
 * Checks the search results page's order popup. A search for 包 from the category tab opens the
 * results grid. Choosing the low-price order must reload the results, compared page by page
 * against the server's own matching products sorted by price. Cancel and a tap on the popup's root
 * only close it. Back closes the popup before it closes the page.
 */
package com.lordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lordetra.ProductListTestCase;
import com.lordetra.application.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import backend.State;

/** J14: the order popup of the search results. */
public class SearchResultActivityTest extends ProductListTestCase {

    @Test
    public void anOrderReloadsTheResultsInThatOrderAndCancelLeavesThem() {
        Activity main = openApp();
        categoryTab(main);
        ((EditText) main.findViewById(R.id.fragment_category_edit_search)).setText("包");
        main.findViewById(R.id.fragment_category_btn_confirm).performClick();
        Activity results = nextPage();
        final PullToRefreshGridView grid = (PullToRefreshGridView) results.findViewById(R.id.activity_search_result_gridview);
        waitFor(() -> !productNames(grid).isEmpty());
        final List<String> first = productNames(grid);

        View popup = results.findViewById(R.id.activity_search_result_view_popup);
        // The popup stays hidden until the title's right icon is tapped.
        assertFalse(popup.isShown());
        results.findViewById(R.id.view_title_hasback_img_right).performClick();
        assertTrue(popup.isShown());
        popup.findViewById(R.id.view_order_popup_text_low_price).performClick();
        assertFalse(popup.isShown());
        // Waiting for a change from the first list shows that the order reloaded the grid.
        waitFor(() -> !productNames(grid).equals(first));

        // every result, each once, cheapest first, over two pages
        final List<State.Product> found = serverProducts(p -> p.name.contains("包") || p.intro.contains("包"));
        // Ascending by price; List.sort is stable, so equal prices keep the order serverProducts
        // gave.
        found.sort(Comparator.comparingInt((State.Product p) -> p.price));
        int pageSize = backend.BackendServer.get().state().settings.productPage;
        // More results than one page holds, so the second page is really needed.
        assertTrue(found.size() > pageSize);
        assertEquals(names(found).subList(0, pageSize), productNames(grid));
        // A pull up for the next page; pull returns whether the grid accepted it.
        assertTrue(pull(grid, true));
        waitFor(() -> productNames(grid).size() > pageSize);
        assertEquals(names(found), productNames(grid));

        // cancel and a tap beside the options leave the results as they are
        List<String> shown = new ArrayList<String>(productNames(grid));
        results.findViewById(R.id.view_title_hasback_img_right).performClick();
        popup.findViewById(R.id.view_order_popup_text_cancel).performClick();
        assertFalse(popup.isShown());
        results.findViewById(R.id.view_title_hasback_img_right).performClick();
        popup.findViewById(R.id.view_order_popup_layout_root).performClick();
        assertFalse(popup.isShown());
        // idle lets anything the closed popup queued run before the lists are compared.
        idle();
        assertEquals(shown, productNames(grid));

        // Back closes the popup first, then the page
        results.findViewById(R.id.view_title_hasback_img_right).performClick();
        // The popup is open, so this first Back only closes it.
        results.onBackPressed();
        assertFalse(popup.isShown());
        assertFalse(results.isFinishing());
        results.onBackPressed();
        assertTrue(results.isFinishing());
    }
}
