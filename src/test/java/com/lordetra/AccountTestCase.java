package com.lordetra;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.activity.LoginMainActivity;
import com.lordetra.activity.MainPageActivity;
import com.lordetra.activity.PhoneLoginActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.SharePreferanceHelper;
import com.lordetra.business.entity.UserParser;
import com.lordetra.database.NormalDatabase;
import com.lordetra.module.storage.PreferenceManager;

import org.junit.Before;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;

import backend.BackendServer;
import backend.State;

/**
 * Base of the account and Mine tab tests: the backend starts from its seed, and a test logs in the seed's first user (小雅)
 * as a login would leave it: a token that the server issued, the account row and the user in UserParser.
 */
public abstract class AccountTestCase extends AppTestCase {

    protected static final String USER_ID = "1";
    protected static final String TOKEN = "mine-test-token";

    @Before
    public void resetBackend() {
        BackendServer.get().reset();
    }

    protected static State state() {
        return BackendServer.get().state();
    }

    protected static State.User serverUser() {
        State state = state();
        synchronized (state) {
            return state.user(USER_ID);
        }
    }

    protected void login() {
        State state = state();
        Define.AccountInfo account = new Define.AccountInfo();
        synchronized (state) {
            state.tokens.put(TOKEN, USER_ID);
            State.User user = state.user(USER_ID);
            account.id = user.id;
            account.username = user.username;
            account.nickname = user.nickname;
            account.sex = user.sex;
            account.location = user.location;
        }
        NormalDatabase.getInstance(app).addAccount(account);
        SharePreferanceHelper.getInstance().saveAccessToken(TOKEN);
        UserParser.getInstance().setUserInfo(account, TOKEN);
    }

    /** The home page of a second start, once it shows the server's home list. */
    protected MainPageActivity openHome() {
        PreferenceManager.getInstance(app).saveBooleanValue(app.getString(R.string.firstin_flag), false);
        launch();
        MainPageActivity home = (MainPageActivity) nextPage();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.fragment_home_list_datashow)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        return home;
    }

    /** Taps the Mine tab while logged out, which opens the login chooser over the home page. */
    protected LoginMainActivity openLogin(MainPageActivity home) {
        home.findViewById(R.id.activity_main_rb_mine).performClick();
        LoginMainActivity login = (LoginMainActivity) nextPage();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        return login;
    }

    /** The home page shows again, as when the pages above it have closed. */
    protected void returnTo(MainPageActivity home) {
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        idle();
    }

    protected PhoneLoginActivity openPhoneLogin(MainPageActivity home) {
        openLogin(home).findViewById(R.id.activity_login_main_img_phonelogin).performClick();
        return (PhoneLoginActivity) nextPage();
    }

    protected static Fragment shownTab(MainPageActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
    }

    /** Logs in, opens the home page and taps the Mine tab; returns the home page. */
    protected MainPageActivity openMine() {
        login();
        MainPageActivity home = openHome();
        home.findViewById(R.id.activity_main_rb_mine).performClick();
        idle();
        return home;
    }

    /** A pull of the list as the user's release starts it: the view shows refreshing and calls its refresh listener. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static void pull(PullToRefreshBase view, boolean down) {
        try {
            view.setRefreshing(false);
            Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
            field.setAccessible(true);
            PullToRefreshBase.OnRefreshListener listener = (PullToRefreshBase.OnRefreshListener) field.get(view);
            field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            field.setAccessible(true);
            PullToRefreshBase.OnRefreshListener2 listener2 = (PullToRefreshBase.OnRefreshListener2) field.get(view);
            if (listener != null) {
                listener.onRefresh(view);
            } else if (down) {
                listener2.onPullDownToRefresh(view);
            } else {
                listener2.onPullUpToRefresh(view);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    protected static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
