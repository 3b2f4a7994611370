/*
 * Exercises FilterActivity as opened from the Category tab's brand, category and sort buttons. The
 * brand list is compared with the backend's brands plus an all-brands row. A search keyword
 * narrows the list, and cancel restores it. Category and sort lists come from string arrays, with
 * the search bar hidden. Each choice closes the filter, and the tab's grid is then awaited until
 * it matches the products the backend holds for that choice, in the expected order.
 */
package com.lordetra.activity.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lordetra.ProductListTestCase;
import com.lordetra.application.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import backend.State;

/** J12: the filter page, opened from the Category tab's brand, category and sort buttons. */
public class FilterActivityTest extends ProductListTestCase {

    /**
     * Taps the given button on the main page and asserts that the next page is the filter.
     */
    private Activity openFilter(Activity main, int button) {
        main.findViewById(button).performClick();
        Activity filter = nextPage();
        assertTrue(filter instanceof FilterActivity);
        return filter;
    }

    @Test
    public void brandsComeFromTheServerAKeywordNarrowsThemAndAChoiceComesBack() {
        Activity main = openApp();
        final PullToRefreshGridView grid = categoryTab(main);
        Activity filter = openFilter(main, R.id.fragment_category_view_brand);
        assertTrue(texts(filter.findViewById(R.id.activity_filter_view_title))
                .contains(app.getString(R.string.category_text_filter_allbrand)));
        final ListView rows = (ListView) filter.findViewById(R.id.activity_filter_list);
        final List<String> brands = new ArrayList<String>();
        brands.add(app.getString(R.string.filter_all_brand));
        // The expected brand rows are the all-brands row followed by each server brand in stored
        // order, read under the State lock.
        State state = backend.BackendServer.get().state();
        synchronized (state) {
            for (State.Brand brand : state.brands) {
                brands.add(brand.name);
            }
        }
        waitFor(() -> filterRows(rows).equals(brands));

        EditText search = (EditText) filter.findViewById(R.id.activity_filter_edit_search);
        // A keyword leaves the all-brands row plus the matching brand. Later, lowercase "gucci"
        // still matches "古驰 Gucci".
        search.setText("Louis Vuitton");
        waitFor(() -> filterRows(rows).equals(
                Arrays.asList(app.getString(R.string.filter_all_brand), "路易威登 Louis Vuitton")));
        // cancel empties the box and lists every brand again
        filter.findViewById(R.id.activity_filter_btn_cancel).performClick();
        assertEquals("", search.getText().toString());
        waitFor(() -> filterRows(rows).equals(brands));

        search.setText("gucci");
        waitFor(() -> filterRows(rows).size() == 2);
        // Choosing a brand closes the filter. The grid then shows the products with brandid "4",
        // and the brand button shows the chosen name.
        choose(rows, "古驰 Gucci");
        assertTrue(filter.isFinishing());
        backTo(main);
        final List<String> gucci = names(serverProducts(p -> "4".equals(p.brandid)));
        waitFor(() -> productNames(grid).equals(gucci));
        assertTrue(texts(main.findViewById(R.id.fragment_category_view_brand)).contains("古驰 Gucci"));
    }

    @Test
    public void categoriesAndOrdersAreFixedListsAndAChoiceComesBack() {
        Activity main = openApp();
        final PullToRefreshGridView grid = categoryTab(main);

        Activity filter = openFilter(main, R.id.fragment_category_view_classify);
        ListView rows = (ListView) filter.findViewById(R.id.activity_filter_list);
        // For categories the search bar is hidden, and the rows are exactly the filter_filter_item
        // array.
        assertEquals(View.GONE, filter.findViewById(R.id.activity_filter_layout_top).getVisibility());
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.filter_filter_item)), filterRows(rows));
        choose(rows, "腕表");
        backTo(main);
        final List<State.Product> watches = serverProducts(p -> "4".equals(p.catagory));
        waitFor(() -> productNames(grid).equals(names(watches)));

        filter = openFilter(main, R.id.fragment_category_view_sort);
        rows = (ListView) filter.findViewById(R.id.activity_filter_list);
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.filter_sort_item)), filterRows(rows));
        choose(rows, "价格从高到低");
        backTo(main);
        // Reorders the expected watches by price from high to low, matching the sort just chosen.
        watches.sort(Comparator.comparingInt((State.Product p) -> p.price).reversed());
        waitFor(() -> productNames(grid).equals(names(watches)));
        // The filter bar shows all three current choices, with the brand still at its default.
        assertEquals(Arrays.asList("全部品牌", "腕表", "价格从高到低"),
                texts(main.findViewById(R.id.fragment_category_layout_filter)));
    }
}
