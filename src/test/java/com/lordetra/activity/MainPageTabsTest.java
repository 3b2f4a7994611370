package com.lordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.widget.RadioGroup;

import com.lordetra.AccountTestCase;
import com.lordetra.application.R;
import com.lordetra.fragment.mainPage.AppraiseFragment;
import com.lordetra.fragment.mainPage.CategoryFragment;
import com.lordetra.fragment.mainPage.HomeFragment;
import com.lordetra.fragment.mainPage.MessageFragment;
import com.lordetra.fragment.mainPage.MineFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

/** J03: the five tabs, and the two that need a user. */
public class MainPageTabsTest extends AccountTestCase {

    private static void tap(MainPageActivity home, int tab) {
        home.findViewById(tab).performClick();
    }

    private static int checkedTab(MainPageActivity home) {
        return ((RadioGroup) home.findViewById(R.id.activity_main_rg_tab)).getCheckedRadioButtonId();
    }

    @Test
    public void eachTabShowsItsFragment() {
        MainPageActivity home = openMine();
        assertTrue(shownTab(home) instanceof MineFragment);
        tap(home, R.id.activity_main_rb_home);
        idle();
        assertTrue(shownTab(home) instanceof HomeFragment);
        tap(home, R.id.activity_main_rb_category);
        idle();
        assertTrue(shownTab(home) instanceof CategoryFragment);
        tap(home, R.id.activity_main_rb_appraise);
        idle();
        assertTrue(shownTab(home) instanceof AppraiseFragment);
        tap(home, R.id.activity_main_rb_message);
        idle();
        assertTrue(shownTab(home) instanceof MessageFragment);
        assertEquals(R.id.activity_main_rb_message, checkedTab(home));
    }

    @Test
    public void loggedOutMineAndMessageAskForLoginThenOpen() {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        MainPageActivity home = openHome();
        tap(home, R.id.activity_main_rb_category);
        idle();
        assertTrue(shownTab(home) instanceof CategoryFragment);

        // Message: back on the category tab; the login page closed without a login leaves it there
        tap(home, R.id.activity_main_rb_message);
        assertEquals(R.id.activity_main_rb_category, checkedTab(home));
        LoginMainActivity login = (LoginMainActivity) nextPage();
        instrumentation.callActivityOnPause(home);
        login.findViewById(R.id.activity_login_main_img_close).performClick();
        instrumentation.callActivityOnResume(home);
        idle();
        assertEquals(R.id.activity_main_rb_category, checkedTab(home));

        // Mine: the login page opens again, and after a login the Mine tab opens
        PhoneLoginActivity phone = openPhoneLogin(home);
        assertEquals(R.id.activity_main_rb_category, checkedTab(home));
        instrumentation.callActivityOnPause(home);
        type(phone, R.id.activity_phone_login_edit_number, "13800000001");
        type(phone, R.id.activity_phone_login_edit_password, "123456");
        phone.findViewById(R.id.activity_phone_login_text_login).performClick();
        waitFor(() -> phone.isFinishing());
        instrumentation.callActivityOnResume(home);
        idle();
        assertEquals(R.id.activity_main_rb_mine, checkedTab(home));
        assertTrue(shownTab(home) instanceof MineFragment);
    }
}
