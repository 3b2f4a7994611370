/*
 * Drives the main page's tab bar. The first test walks from Mine through Home, Category, Appraise
 * and Message, checking after each click which fragment shownTab reports. The second starts logged
 * out and checks that Message and Mine open the login page instead of switching. Each tap is
 * followed by idle() so the fragment change settles before the check. checkedTab reads the
 * RadioGroup so a test can tell a refused tab, where the checked button stays put, from a switched
 * one.
 */
package com.lordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.AccountTestCase;
import com.lordetra.application.R;
import com.lordetra.fragment.mainPage.AppraiseFragment;
import com.lordetra.fragment.mainPage.CategoryFragment;
import com.lordetra.fragment.mainPage.HomeFragment;
import com.lordetra.fragment.mainPage.MessageFragment;
import com.lordetra.fragment.mainPage.MineFragment;

import org.junit.Test;

/** J03: the five tabs, and the two that need a user. */
public class MainPageTabsTest extends AccountTestCase {

    /**
     * Clicks the radio button with the given id, the same path a user's tap on the tab bar takes.
     */
    private static void tap(MainPageActivity home, int tab) {
        home.findViewById(tab).performClick();
    }

    /**
     * Reads the checked id from the tab RadioGroup; a refused tab leaves the earlier id here.
     */
    private static int checkedTab(MainPageActivity home) {
        return ((RadioGroup) home.findViewById(R.id.activity_main_rg_tab)).getCheckedRadioButtonId();
    }

    @Test
    public void eachTabShowsItsFragment() {
        // openMine lands on the Mine tab with a user logged in, so the walk starts from a tab that
        // needs a user.
        MainPageActivity home = openMine();
        assertTrue(shownTab(home) instanceof MineFragment);
        tap(home, R.id.activity_main_rb_home);
        idle();
        assertTrue(shownTab(home) instanceof HomeFragment);
        // the home page's answer needs its fragment shown, so the next tab waits for it
        ListView homeList = ((PullToRefreshListView) home.findViewById(R.id.fragment_home_list_datashow))
                .getRefreshableView();
        // An adapter on the home list is taken as the sign that the home answer has been applied;
        // only then does the test leave the tab.
        waitFor(() -> homeList.getAdapter() != null);
        tap(home, R.id.activity_main_rb_category);
        idle();
        assertTrue(shownTab(home) instanceof CategoryFragment);
        tap(home, R.id.activity_main_rb_appraise);
        idle();
        assertTrue(shownTab(home) instanceof AppraiseFragment);
        tap(home, R.id.activity_main_rb_message);
        idle();
        assertTrue(shownTab(home) instanceof MessageFragment);
        // Besides the fragment, the RadioGroup must end on the Message button, so the shown tab
        // and the checked state agree.
        assertEquals(R.id.activity_main_rb_message, checkedTab(home));
    }

    @Test
    public void loggedOutMineAndMessageAskForLoginThenOpen() {
        // openHome starts logged out here, unlike openMine in the first test.
        MainPageActivity home = openHome();
        tap(home, R.id.activity_main_rb_category);
        idle();
        assertTrue(shownTab(home) instanceof CategoryFragment);

        // Message: back on the category tab; the login page closed without a login leaves it there
        tap(home, R.id.activity_main_rb_message);
        // Checked straight after the click, with no idle: a tab that needs a user keeps the check
        // on Category and opens the login page instead.
        assertEquals(R.id.activity_main_rb_category, checkedTab(home));
        // nextPage returns the activity the tap started; the cast fails if it is not the login
        // page.
        LoginMainActivity login = (LoginMainActivity) nextPage();
        login.findViewById(R.id.activity_login_main_img_close).performClick();
        // returnTo brings the main page back so its state after the closed login can be read.
        returnTo(home);
        assertEquals(R.id.activity_main_rb_category, checkedTab(home));
        assertTrue(shownTab(home) instanceof CategoryFragment);

        // Mine: the login page opens again, and after a login the Mine tab is chosen
        PhoneLoginActivity phone = openPhoneLogin(home);
        // openPhoneLogin reaches the phone login page from the Mine tab, and the check still stays
        // on Category until a login succeeds.
        assertEquals(R.id.activity_main_rb_category, checkedTab(home));
        type(phone, R.id.activity_phone_login_edit_number, "13800000001");
        type(phone, R.id.activity_phone_login_edit_password, "123456");
        phone.findViewById(R.id.activity_phone_login_text_login).performClick();
        // The phone login page finishing is the sign the login was accepted; only then is the main
        // page resumed.
        waitFor(() -> phone.isFinishing());
        returnTo(home);
        // After a login the main page switches to the tab that asked for it, Mine, not to Message,
        // which was tried earlier.
        assertEquals(R.id.activity_main_rb_mine, checkedTab(home));
        assertTrue(shownTab(home) instanceof MineFragment);
    }
}
