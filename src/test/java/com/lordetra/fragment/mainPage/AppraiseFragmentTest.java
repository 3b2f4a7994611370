/*
 * Tests the Appraise tab against the backend seed. These tests cover the list's first page of ten
 * appraisals, a pull up to fourteen, and a pull down that reloads from the first page and shows a
 * newly added appraisal on top. They also cover the left title link to the guide web page.
 * Finally, the right title button runs the qualification check: user 1 passes and gets the
 * category selector, and user 2 is refused with a quota popup.
 */
package com.lordetra.fragment.mainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.activity.AppraiseTestCase;
import com.lordetra.activity.MainPageActivity;
import com.lordetra.activity.StartAuthenticationActivity;
import com.lordetra.activity.WebActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.SharePreferanceHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.viewModule.authenticate.AuthenticationItemView;

import org.junit.Test;

import java.util.List;

import backend.State;

/** J28, J29 and the start of J30: the Appraise tab's list, its guide and the qualification check. */
public class AppraiseFragmentTest extends AppraiseTestCase {


    @Test
    public void listsAppraisalsPagesAndReloads() {
        final PullToRefreshListView list = openAppraiseTab(openHome());
        // The first page holds ten appraisals; rows arrive asynchronously, so the test waits for
        // them.
        waitFor(() -> rows(list).size() == 10);

        // Row 0 is the newest appraisal: its text, a comment count of 3, a relative time ending in
        // the "ago" string, and the shown authenticated badge.
        AuthenticationItemView newest = rows(list).get(0);
        assertEquals("朋友送的香奈儿 CF，麻烦帮忙看看真假。", text(newest, R.id.view_authentication_text_name));
        assertEquals("3", text(newest, R.id.view_authentication_text_comment));
        assertTrue(text(newest, R.id.view_authentication_text_time).endsWith(app.getString(R.string.time_qian)));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.view_authentication_img_authentiacted).getVisibility());
        AuthenticationItemView open = rows(list).get(1);
        assertEquals("古驰酒神包，五金有点发黑。", text(open, R.id.view_authentication_text_name));
        // An appraisal without a verdict keeps the badge's space but hides it.
        assertEquals(View.INVISIBLE, open.findViewById(R.id.view_authentication_img_authentiacted).getVisibility());

        // Pulling up fetches the next page, which holds the remaining four, giving fourteen rows.
        assertTrue(pull(list, true));
        waitFor(() -> rows(list).size() == 14);
        assertEquals("古驰乐福鞋，鞋底编码。", text(rows(list).get(13), R.id.view_authentication_text_name));

        // The new appraisal is added under the state's lock with the current time in seconds, so
        // it sorts first and reads as "now".
        synchronized (state) {
            State.Validate fresh = new State.Validate();
            fresh.id = "15";
            fresh.userid = "2";
            fresh.date = System.currentTimeMillis() / 1000;
            fresh.result = "";
            fresh.photourls.add("v01a.png");
            fresh.text = "刚收的包";
            state.validates.add(fresh);
        }
        // Pulling down reloads from the first page, so the list goes back to ten rows with the new
        // entry on top.
        assertTrue(pull(list, false));
        waitFor(() -> rows(list).size() == 10
                && "刚收的包".equals(text(rows(list).get(0), R.id.view_authentication_text_name)));
        assertEquals(app.getString(R.string.time_now), text(rows(list).get(0), R.id.view_authentication_text_time));
    }

    @Test
    public void guideOpensInTheWebPage() {
        MainPageActivity home = openHome();
        openAppraiseTab(home);
        // The title's left text opens the appraisal guide.
        home.findViewById(R.id.fragment_appraise_view_title).findViewById(R.id.view_title_text_left).performClick();
        Activity web = nextPage();
        assertTrue(web instanceof WebActivity);
        // The page helper holds the URL that the web page was opened with.
        assertEquals(app.getString(R.string.url_authen_left),
                StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_WEB).get("url"));
    }

    @Test
    public void qualifiedUserPicksACategory() {
        logIn("1");
        MainPageActivity home = openHome();
        openAppraiseTab(home);
        View selector = home.findViewById(R.id.activity_main_view_categoryselector);
        // The title's right text runs the qualification check; for user 1 it shows the category
        // selector and sets the stored flag.
        home.findViewById(R.id.fragment_appraise_view_title).findViewById(R.id.view_title_text_right).performClick();
        waitFor(selector::isShown);
        assertTrue(SharePreferanceHelper.getInstance().getGotQualification());

        // Choosing the watch category opens the start page with one example per entry of the watch
        // string array.
        selector.findViewById(R.id.view_category_selector_img_watch).performClick();
        Activity start = nextPage();
        assertTrue(start instanceof StartAuthenticationActivity);
        List<String> examples = texts(start.findViewById(R.id.activity_authentication_layout_example_container));
        assertEquals(app.getResources().getStringArray(R.array.watch_text_authen).length, examples.size());
        assertEquals("表盘正面", examples.get(0));
    }

    @Test
    public void userWithFullQuotaIsRefused() {
        // User 2 has used up the quota: the check shows the popup, the selector stays hidden and
        // the flag stays unset.
        logIn("2");
        MainPageActivity home = openHome();
        openAppraiseTab(home);
        home.findViewById(R.id.fragment_appraise_view_title).findViewById(R.id.view_title_text_right).performClick();
        waitFor(() -> popupShown());
        assertEquals(app.getString(R.string.message_autentication_num_full), popupText());
        assertFalse(home.findViewById(R.id.activity_main_view_categoryselector).isShown());
        assertFalse(SharePreferanceHelper.getInstance().getGotQualification());
    }
}
