package com.lordetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.lordetra.activity.LoginMainActivity;
import com.lordetra.activity.MainPageActivity;
import com.lordetra.activity.PhoneLoginActivity;
import com.lordetra.application.R;
import com.lordetra.business.entity.UserParser;

import org.junit.Before;
import org.robolectric.shadows.ShadowInstrumentation;

import backend.BackendServer;
import backend.State;

/**
 * Base of the account and Mine tab tests: the backend starts from its seed, and a test logs in the seed's first user (小雅)
 * as a login would leave it: a token that the server issued, the account row and the user in UserParser.
 */
public abstract class AccountTestCase extends AppTestCase {

    /**
     * TOKEN is built from this id in the same way, so here it is "token-1".
     */
    protected static final String USER_ID = "1";
    protected static final String TOKEN = "token-" + USER_ID;

    @Before
    public void resetBackend() {
        // Runs before each test, so server state changed by one test never carries into the next.
        BackendServer.get().reset();
    }

    protected static State state() {
        return BackendServer.get().state();
    }

    protected static State.User serverUser() {
        State state = state();
        // Synchronizing on state makes the read see writes made under the same lock by other
        // threads.
        synchronized (state) {
            return state.user(USER_ID);
        }
    }

    /** Taps the Mine tab while logged out, which opens the login chooser over the home page. */
    protected LoginMainActivity openLogin(MainPageActivity home) {
        home.findViewById(R.id.activity_main_rb_mine).performClick();
        LoginMainActivity login = (LoginMainActivity) nextPage();
        // The chooser now covers the home page, so home is paused by hand; returnTo resumes it.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        return login;
    }

    /** The home page shows again, as when the pages above it have closed. */
    protected void returnTo(MainPageActivity home) {
        // This mirrors the pause in openLogin.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        settle();
    }

    protected PhoneLoginActivity openPhoneLogin(MainPageActivity home) {
        openLogin(home).findViewById(R.id.activity_login_main_img_phonelogin).performClick();
        return (PhoneLoginActivity) nextPage();
    }

    /** The sex icon that the Mine tab shows. */
    protected static int sexIcon(Activity page) {
        // Compares the resource the drawable was created from, since a drawable carries no id of
        // its own.
        return shadowOf(((ImageView) page.findViewById(R.id.fragment_mine_img_sex)).getDrawable()).getCreatedFromResId();
    }

    protected static Fragment shownTab(MainPageActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
    }

    /** Logs in, opens the home page and taps the Mine tab; returns the home page. */
    protected MainPageActivity openMine() {
        logIn(USER_ID);
        MainPageActivity home = openHome();
        // Tapped only after logging in, so the Mine tab shows rather than the login chooser.
        home.findViewById(R.id.activity_main_rb_mine).performClick();
        idle();
        return home;
    }
}
