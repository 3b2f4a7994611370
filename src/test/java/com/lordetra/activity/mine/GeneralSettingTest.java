/*
 * Drives the general settings page of a logged-in account and checks its two actions against the
 * app's singletons. Clearing the cache must empty the image loader's memory and disc caches.
 * Logging off must wipe the user id, access token and stored account, but only after the confirm
 * button and never after cancel. Both tests start from openMine and reach the page through
 * openSettings.
 */
package com.lordetra.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lordetra.AccountTestCase;
import com.lordetra.activity.LoginMainActivity;
import com.lordetra.activity.MainPageActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.SharePreferanceHelper;
import com.lordetra.business.entity.UserParser;
import com.lordetra.database.NormalDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

/** J45, J46: general settings, clearing the cache and logging off. */
public class GeneralSettingTest extends AccountTestCase {

    /**
     * Taps the Mine tab's general row and casts the next started page. The title check fails the
     * test early if some other page opened.
     */
    private GeneralSettingActivity openSettings(MainPageActivity home) {
        home.findViewById(R.id.fragment_mine_layout_general).performClick();
        GeneralSettingActivity settings = (GeneralSettingActivity) nextPage();
        assertTrue(texts(settings.getWindow().getDecorView()).contains(app.getString(R.string.mine_text_generalsetting)));
        return settings;
    }

    @Test
    public void clearCacheEmptiesTheImageCaches() {
        // a new process starts with nothing in memory
        ImageLoader.getInstance().clearMemoryCache();
        // Only after the avatar has passed through the image loader is there something in both
        // caches for the clear action to remove.
        MainPageActivity home = openMine();
        // the Mine tab's avatar goes through the image loader into both caches
        waitFor(() -> UserParser.getInstance().getAccountInfo().photo != null
                && ImageLoader.getInstance().getDiscCache().get(UserParser.getInstance().getAccountInfo().photo).exists()
                && !ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
        // The avatar address is read before leaving the Mine tab, so the disc check below looks up
        // the same key the loader filled.
        String avatar = UserParser.getInstance().getAccountInfo().photo;
        GeneralSettingActivity settings = openSettings(home);

        // The toast and both cache checks follow the click with no wait, so clearing is expected
        // to finish inside the click handling.
        settings.findViewById(R.id.activity_general_setting_layout_clearcache).performClick();
        assertEquals("缓存已清除", latestToast());
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
        assertFalse(ImageLoader.getInstance().getDiscCache().get(avatar).exists());
    }

    @Test
    public void logOffClearsTheUserAndOpensLoginAndCancelKeepsIt() {
        MainPageActivity home = openMine();
        GeneralSettingActivity settings = openSettings(home);
        // The exit choice overlay is part of the settings page and starts hidden. Its visibility
        // is the only sign that the log-off choice is open.
        View overlay = settings.findViewById(R.id.activity_general_setting_view_exit_select);
        assertFalse(overlay.isShown());

        settings.findViewById(R.id.activity_general_setting_text_logoff).performClick();
        assertTrue(overlay.isShown());
        // Cancel must leave the login in place: the id and token still equal the test case's
        // constants, the database still holds the account and the page stays open.
        settings.findViewById(R.id.view_exit_account_btn_cancel).performClick();
        assertFalse(overlay.isShown());
        assertEquals(USER_ID, UserParser.getInstance().getUserId());
        assertEquals(TOKEN, SharePreferanceHelper.getInstance().getAccessToken());
        assertNotNull(NormalDatabase.getInstance(app).getLoginedAccountInfo());
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.activity_general_setting_text_logoff).performClick();
        // After confirming, the id and token are empty strings rather than null and the stored
        // account is gone. The page finishes and the login page is started next.
        settings.findViewById(R.id.view_exit_account_btn_logoff).performClick();
        assertEquals("", UserParser.getInstance().getUserId());
        assertEquals("", SharePreferanceHelper.getInstance().getAccessToken());
        assertNull(NormalDatabase.getInstance(app).getLoginedAccountInfo());
        assertTrue(settings.isFinishing());
        assertTrue(nextPage() instanceof LoginMainActivity);
    }
}
