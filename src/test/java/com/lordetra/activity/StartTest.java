/*
 * Checks the app's entry paths: the first launch through StartActivity and the welcome guide to
 * home, a later launch restoring or not restoring a saved login, tracking whether the app is in
 * front, and leaving home with two presses of Back. Each test except the first sets the
 * first-launch flag to false beforehand, so the start page goes straight to MainPageActivity.
 * launch() starts the app and nextPage() returns the activity it opened next. ParserHelper's
 * active flag and UserParser's current user are read after the lifecycle steps to see what the app
 * recorded.
 */
package com.lordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.lordetra.AppTestCase;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.SharePreferanceHelper;
import com.lordetra.business.entity.UserParser;
import com.lordetra.database.NormalDatabase;
import com.lordetra.module.storage.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Collections;

/** J01, J02, J04: the start, the guide and leaving the app. */
public class StartTest extends AppTestCase {

    @Test
    public void firstLaunchShowsGuideThenHome() {
        // The first launch shows the start page, which opens the guide and finishes itself.
        Activity start = launch();
        assertTrue(start instanceof StartActivity);
        Activity welcome = nextPage();
        assertTrue(welcome instanceof WelcomActivity);
        assertTrue(start.isFinishing());

        ViewPager pager = (ViewPager) welcome.findViewById(R.id.activity_welcome_viewpager);
        LinearLayout dots = (LinearLayout) welcome.findViewById(R.id.activity_welcome_positionguide);
        // The dot for the current guide page is disabled. Moving to page 1 disables dot 1 and
        // enables dot 0 again, and tapping dot 2 moves the pager to page 2.
        assertFalse(dots.getChildAt(0).isEnabled());
        pager.setCurrentItem(1);
        assertFalse(dots.getChildAt(1).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
        dots.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertFalse(dots.getChildAt(2).isEnabled());

        // Only guide pages that have click listeners are tapped. Doing so records that the first
        // launch is done: the flag, read with a default of true, comes back false, and home opens
        // on its home tab.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        assertFalse(PreferenceManager.getInstance(app)
                .getBooleanValue(app.getString(R.string.firstin_flag), true));
        Activity home = nextPage();
        assertTrue(home instanceof MainPageActivity);
        assertTrue(welcome.isFinishing());
        RadioGroup tabs = (RadioGroup) home.findViewById(R.id.activity_main_rg_tab);
        assertEquals(R.id.activity_main_rb_home, tabs.getCheckedRadioButtonId());
    }

    @Test
    public void reopenRestoresSavedLogin() {
        // Marks the first launch as done, so the start page skips the guide.
        PreferenceManager.getInstance(app).saveBooleanValue(app.getString(R.string.firstin_flag), false);
        // an earlier login of another account is replaced by the last one
        Define.AccountInfo earlier = new Define.AccountInfo();
        earlier.id = "1";
        NormalDatabase.getInstance(app).addAccount(earlier);
        Define.AccountInfo account = new Define.AccountInfo();
        account.id = "2";
        account.username = "13800000002";
        account.nickname = "买家";
        NormalDatabase.getInstance(app).addAccount(account);
        // With a saved token, the account added last ("2") becomes the current user, with its
        // nickname.
        SharePreferanceHelper.getInstance().saveAccessToken("token-2");

        launch();
        assertTrue(nextPage() instanceof MainPageActivity);
        assertEquals("2", UserParser.getInstance().getUserId());
        assertEquals("买家", UserParser.getInstance().getAccountInfo().nickname);
    }

    @Test
    public void reopenWithoutTokenStaysLoggedOut() {
        PreferenceManager.getInstance(app).saveBooleanValue(app.getString(R.string.firstin_flag), false);
        launch();
        assertTrue(nextPage() instanceof MainPageActivity);
        // With no saved token, no user is restored and the user id reads as the empty string.
        assertEquals("", UserParser.getInstance().getUserId());
    }

    @Test
    public void leavingTheAppAndComingBackIsTracked() {
        PreferenceManager.getInstance(app).saveBooleanValue(app.getString(R.string.firstin_flag), false);
        launch();
        Activity home = nextPage();
        Activity web = start(WebActivity.class);
        // Both the home page and a web page go through leaving with Home and coming back. After
        // the stop the app is marked inactive, and after restart, start and resume it is active
        // again. This is checked at the top of the next pass and once more after the loop.
        for (Activity page : new Activity[] {home, web}) {
            assertTrue(ParserHelper.getParserHelper().getIsAppActive());
            // Home pressed: the page pauses while the app is in front, the launcher covers it, the page stops
            Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
            // The importance is switched between the two callbacks, so the pause sees the app in
            // front and the stop sees it cached behind the launcher.
            setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            instrumentation.callActivityOnPause(page);
            setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
            instrumentation.callActivityOnStop(page);
            assertFalse(ParserHelper.getParserHelper().getIsAppActive());

            instrumentation.callActivityOnRestart(page);
            instrumentation.callActivityOnStart(page);
            instrumentation.callActivityOnResume(page);
        }
        assertTrue(ParserHelper.getParserHelper().getIsAppActive());
    }

    /**
     * Replaces the shadow ActivityManager's process list with one entry for this package at the
     * given importance.
     */
    private void setAppImportance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void backTwiceLeavesHome() {
        PreferenceManager.getInstance(app).saveBooleanValue(app.getString(R.string.firstin_flag), false);
        launch();
        Activity home = nextPage();
        // With home as the only task, the first Back only shows the exit toast and keeps home
        // open; the second finishes it.
        setOnlyTask(home);
        home.onBackPressed();
        assertEquals(app.getString(R.string.text_popup_confirm_to_exit), latestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
