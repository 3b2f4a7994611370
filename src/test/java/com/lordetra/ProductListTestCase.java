package com.lordetra;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.application.R;
import com.lordetra.module.storage.PreferenceManager;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import backend.State;

/**
 * Shared steps of the home, product list, filter and search tests (jobs J05-J14): the app opened
 * past its guide, pulls on the pull-to-refresh views and the product cells a grid shows.
 */
public abstract class ProductListTestCase extends AppTestCase {

    @Before
    public void setUpLists() {
        // Set before every test, so a launch goes straight past the guide to the main page.
        PreferenceManager.getInstance(app).saveBooleanValue(app.getString(R.string.firstin_flag), false);
    }

    /** Starts the app as a returning user would and returns its main page (the Home tab). */
    protected Activity openApp() {
        launch();
        // This relies on the launcher page asking for the main page next. nextPage fails when it
        // asks for nothing.
        return nextPage();
    }

    /** The names on the product cells of the grid, in order, one per cell the grid holds. */
    protected static List<String> productNames(PullToRefreshBase<? extends AdapterView<?>> grid) {
        AdapterView<?> view = grid.getRefreshableView();
        Adapter adapter = view.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView builds a fresh cell for each item, so every item the adapter
            // holds gives one name.
            View cell = adapter.getView(i, null, (ViewGroup) view);
            names.add(((TextView) cell.findViewById(R.id.view_goods_item_text_description)).getText().toString());
        }
        return names;
    }

    /** The server's products that pass the test, in its catalogue order. */
    protected static List<State.Product> serverProducts(Predicate<State.Product> which) {
        State state = backend.BackendServer.get().state();
        List<State.Product> found = new ArrayList<State.Product>();
        // The server thread may change the products, so the list is read under the state's lock.
        synchronized (state) {
            for (State.Product product : state.products) {
                if (which.test(product)) {
                    found.add(product);
                }
            }
        }
        return found;
    }

    protected static List<String> names(List<State.Product> products) {
        List<String> names = new ArrayList<String>();
        for (State.Product product : products) {
            names.add(product.name);
        }
        return names;
    }

    /** Opens the Category tab of the main page, once Home has shown, and waits for its first products. */
    protected PullToRefreshGridView categoryTab(Activity main) {
        final PullToRefreshListView home = (PullToRefreshListView) main.findViewById(R.id.fragment_home_list_datashow);
        // Home must have its answer first, so its late reply cannot take the Category tab's
        // callback on a shared parser.
        waitFor(() -> home.getRefreshableView().getAdapter() != null);
        main.findViewById(R.id.activity_main_rb_category).performClick();
        idle();
        final PullToRefreshGridView grid = (PullToRefreshGridView) main.findViewById(R.id.fragment_category_gridview);
        // A grid that stays empty makes the wait fail after 30 s.
        waitFor(() -> !productNames(grid).isEmpty());
        return grid;
    }

    /** The server's product of that name. */
    protected static State.Product productNamed(String name) {
        State state = backend.BackendServer.get().state();
        synchronized (state) {
            for (State.Product product : state.products) {
                if (product.name.equals(name)) {
                    return product;
                }
            }
        }
        // When names repeat, the first in catalogue order is returned. An unknown name fails the
        // test.
        throw new AssertionError("the server has no product " + name);
    }
}
