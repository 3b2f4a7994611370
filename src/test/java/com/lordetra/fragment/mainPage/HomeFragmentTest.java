/*
 * Tests the Home tab's list. These tests cover its rows built from the server's sectors, the
 * self-paging banner and its dots, and a pull-down reload after a sector is removed. They also
 * cover a failed reload that leaves the rows in place, and the links from the banner, help button
 * and tiles to the sector wall and web pages. openHomeList sets the two shared fields and must run
 * first in each test; rows() renders each position in turn and returns the list to its top.
 */
package com.lordetra.fragment.mainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.ProductListTestCase;
import com.lordetra.activity.SessionActivity;
import com.lordetra.activity.WebActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.UtilHelper;
import com.lordetra.viewModule.mainPage.BannerView;
import com.lordetra.viewModule.mainPage.BottomView;
import com.lordetra.viewModule.mainPage.HomeSellView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.State;

/** J05, J06, J10: the Home tab's rows, its banner and its information pages. */
public class HomeFragmentTest extends ProductListTestCase {

    /**
     * Set by openHomeList; null until a test calls it.
     */
    private Activity mMain;
    private PullToRefreshListView mList;

    private void openHomeList() {
        mMain = openHome();
        mList = (PullToRefreshListView) mMain.findViewById(R.id.fragment_home_list_datashow);
    }

    private View rowAt(int position) {
        // Renders the row at this adapter position of the home list through the inherited helper.
        return rowAt(mList.getRefreshableView(), position);
    }

    /** The rows of the home list from top to bottom; the list is left at its top. */
    private List<View> rows() {
        ListView list = mList.getRefreshableView();
        List<View> rows = new ArrayList<View>();
        for (int position = 0; position < list.getCount(); position++) {
            // The pull-to-refresh header and footer report a negative view type and are skipped,
            // leaving only the list's own rows.
            if (list.getAdapter().getItemViewType(position) >= 0) {
                rows.add(rowAt(position));
            }
        }
        // Bringing position 0 back last leaves the list at its top for the checks that follow.
        rowAt(0);
        return rows;
    }

    /** The banner row that the list shows at its top. */
    private BannerView banner() {
        // The banner is the first position after the list's headers.
        return (BannerView) rowAt(mList.getRefreshableView().getHeaderViewsCount());
    }

    @Test
    public void homeShowsBannersSellPanelSectorsAndTilesAndReloadsOnPull() {
        openHomeList();
        assertTrue(texts(mMain.findViewById(R.id.fragment_home_view_title)).contains(app.getString(R.string.app_name)));

        List<State.Sector> sectors = backend.BackendServer.get().state().sectors;
        List<View> rows = rows();
        // banner, divider, sell panel, then a banner and a divider per sector, then the tiles
        assertEquals(3 + 2 * sectors.size() + 1, rows.size());
        assertTrue(rows.get(0) instanceof BannerView);
        assertTrue(rows.get(2) instanceof HomeSellView);
        for (int i = 0; i < sectors.size(); i++) {
            // The banner of sector i sits at row 3 + 2i, tagged with that sector's info in server
            // order.
            assertEquals(sectors.get(i).id, ((Define.SectorInfo) rows.get(3 + 2 * i).getTag()).id);
        }
        assertTrue(rows.get(rows.size() - 1) instanceof BottomView);
        assertTrue(texts(mList).contains("急售专区"));
        TextView updated = (TextView) mList.findViewById(
                com.handmark.pulltorefresh.library.R.id.pull_to_refresh_sub_text);
        // The pull header's subtext shows the update-time label followed by the current time
        // string from UtilHelper.
        assertEquals(app.getString(R.string.update_time) + UtilHelper.getTime(), updated.getText().toString());

        // the banners page by themselves, and the dot of the shown page is the marked one
        BannerView banner = banner();
        final ViewPager pager = (ViewPager) banner.findViewById(R.id.view_banner_viewpager);
        LinearLayout dots = (LinearLayout) banner.findViewById(R.id.view_banner_layout_points);
        assertEquals(backend.BackendServer.get().state().banners.size(), pager.getAdapter().getCount());
        // One dot per page; the dot of the shown page is the disabled one.
        assertEquals(2, dots.getChildCount());
        assertFalse(dots.getChildAt(0).isEnabled());
        // Without any input the banner turns to its second page, and the marked dot moves with it.
        waitFor(() -> pager.getCurrentItem() == 1);
        assertFalse(dots.getChildAt(1).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());

        // a pull down asks the server again and shows what it holds now
        State state = backend.BackendServer.get().state();
        synchronized (state) {
            // With the third sector removed, the reload drops that sector's banner and divider,
            // two positions fewer.
            state.sectors.remove(2);
        }
        final int before = mList.getRefreshableView().getCount();
        assertTrue(pull(mList, false));
        waitFor(() -> mList.getRefreshableView().getCount() == before - 2);
        assertEquals(3 + 2 * 2 + 1, rows().size());
        assertFalse(mList.isRefreshing());
    }

    @Test
    public void aRebuiltBannerRowStopsTheBannerItReplaces() {
        openHomeList();
        BannerView first = banner();
        // down the list and back up, as a user scrolls
        rows();
        // Scrolling the banner out of view and back builds a new banner row.
        assertNotSame(first, banner());
        // the replaced banner pages no more (a running one turns its page every 2 seconds)
        final ViewPager pager = (ViewPager) first.findViewById(R.id.view_banner_viewpager);
        final Set<Integer> pages = new HashSet<Integer>();
        // Three seconds is longer than one two-second turn, so a banner still running would show
        // at least two pages.
        final long end = System.currentTimeMillis() + 3000;
        waitFor(() -> {
            pages.add(pager.getCurrentItem());
            return System.currentTimeMillis() > end;
        });
        assertEquals(1, pages.size());
    }

    @Test
    public void aFailedReloadKeepsTheRowsShown() {
        openHomeList();
        final int shown = mList.getRefreshableView().getCount();
        State state = backend.BackendServer.get().state();
        synchronized (state) {
            // the server now fails on the home page
            state.sectors = null;
        }
        assertTrue(pull(mList, false));
        // Right after the pull the list is still refreshing; once the failed request ends, the
        // refresh stops.
        assertTrue(mList.isRefreshing());
        waitFor(() -> !mList.isRefreshing());
        // The rows from before the failure stay, with the sell panel still at row 2.
        assertEquals(shown, mList.getRefreshableView().getCount());
        assertTrue(rows().get(2) instanceof HomeSellView);
    }

    @Test
    public void bannerOpensSectorWallOrWebPage() {
        openHomeList();
        BannerView banner = banner();
        ViewPager pager = (ViewPager) banner.findViewById(R.id.view_banner_viewpager);
        // the first banner names sector 12
        pager.setCurrentItem(0);
        pager.getChildAt(0).performClick();
        final Activity wall = nextPage();
        assertTrue(wall instanceof SessionActivity);
        final PullToRefreshGridView grid = (PullToRefreshGridView) wall.findViewById(R.id.activity_session_gridview);
        // Every product on the sector wall must belong to sector 12.
        waitFor(() -> !productNames(grid).isEmpty());
        for (String name : productNames(grid)) {
            assertEquals("12", productNamed(name).sector_id);
        }
        // The title's back image finishes the wall page.
        wall.findViewById(R.id.view_title_layout_left_img).performClick();
        assertTrue(wall.isFinishing());

        // the second has no sector: its web page opens
        pager.setCurrentItem(1);
        LinearLayout dots = (LinearLayout) banner.findViewById(R.id.view_banner_layout_points);
        // The second dot is disabled, which marks the second banner as the shown one.
        assertFalse(dots.getChildAt(1).isEnabled());
        pager.getChildAt(1).performClick();
        Activity web = nextPage();
        assertTrue(web instanceof WebActivity);
        WebView webView = (WebView) web.findViewById(R.id.activity_web_webview);
        // The web page loads the host URL plus the promise path and shows the promise title.
        assertEquals(app.getString(R.string.host_url) + "/page/promise", shadowOf(webView).getLastLoadedUrl());
        assertTrue(texts(web.findViewById(R.id.activity_web_titleview)).contains(app.getString(R.string.web_title_promise)));
    }

    @Test
    public void helpAndTilesOpenTheirPagesInTheWebPage() {
        openHomeList();
        ListView list = mList.getRefreshableView();
        // The sell panel is the third row after the headers; the tiles row is the last position
        // before the footers.
        int sell = list.getHeaderViewsCount() + 2;
        int tiles = list.getCount() - list.getFooterViewsCount() - 1;
        int[] buttons = {R.id.view_home_sell_btn_help, R.id.view_bottom_item_img_one,
                R.id.view_bottom_item_img_two, R.id.view_bottom_item_img_three};
        int[] urls = {R.string.url_home_page_help, R.string.url_promise, R.string.url_fivedays, R.string.url_shitidian};
        String[] titles = {"交易帮助", "正品保证", "5天包退", "线下实体店"};
        for (int i = 0; i < buttons.length; i++) {
            // The help button is on the sell panel; the other three buttons are on the tiles row.
            View button = rowAt(i == 0 ? sell : tiles).findViewById(buttons[i]);
            button.performClick();
            Activity web = nextPage();
            WebView webView = (WebView) web.findViewById(R.id.activity_web_webview);
            String url = app.getString(urls[i]);
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());
            assertTrue(texts(web.findViewById(R.id.activity_web_titleview)).contains(titles[i]));
            // the server has that page, under the same title
            assertEquals(titles[i], backend.BackendServer.get().state().pages
                    .get(Uri.parse(url).getLastPathSegment()).title);
            // Going back finishes each web page before the next button is tried.
            web.onBackPressed();
            assertTrue(web.isFinishing());
        }
    }
}
