/*
 * Tests the main page's Mine tab for the account that AccountTestCase logs in. The profile first
 * comes from the server; the test then edits the server's user and pulls the page down to reload
 * it. The other tests click entries and check the web page's title and the URL stored in the page
 * helper's PAGE_WEB info, including the signed orders URL built from USER_ID, TOKEN and a
 * timestamp in seconds.
 */
package com.lordetra.fragment.mainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordetra.AccountTestCase;
import com.lordetra.activity.MainPageActivity;
import com.lordetra.activity.WebActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.MD5;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.business.entity.UserParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.util.Map;

import backend.State;

/** J40-J42: the Mine tab's profile summary and the pages it opens in the web page. */
public class MineFragmentTest extends AccountTestCase {

    /** True once the picture at the url went through the image loader into the avatar view. */
    private static boolean avatarShows(Activity page, String url) {
        ImageView photo = (ImageView) page.findViewById(R.id.fragment_mine_img_photo);
        // An empty view means nothing has been set yet, not even a placeholder.
        if (photo.getDrawable() == null) {
            return false;
        }
        // The image loader's memory cache keys are the image URL followed by "_" and the target
        // size, as in ".../files/avatar_1.png_480x800"; a key with the URL as its prefix shows
        // this picture was decoded.
        for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
            if (key.startsWith(url + "_")) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> webPageInfo() {
        return StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_WEB);
    }

    @Test
    public void mineShowsTheServersProfileAndPullReloadsIt() {
        MainPageActivity home = openMine();
        waitFor(() -> "小雅".equals(text(home, R.id.fragment_mine_text_nickname)));
        assertEquals("北京", text(home, R.id.fragment_mine_text_location));
        assertEquals(R.drawable.mine_img_female, sexIcon(home));
        String avatar = UserParser.getInstance().getAccountInfo().photo;
        // The server answers a stored file name as a full URL under /files/.
        assertTrue(avatar.endsWith("/files/avatar_1.png"));
        waitFor(() -> avatarShows(home, avatar));

        State.User user = serverUser();
        // The server answers requests with its state locked, so this edit holds the same lock and
        // cannot change the user while a request reads it.
        synchronized (state()) {
            user.nickname = "雅雅";
            user.location = "深圳";
            user.sex = "男";
            // A bare file name, which the server expands to a URL ending in /files/avatar_2.png on
            // its next profile answer.
            user.photo = "avatar_2.png";
        }
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) home.findViewById(R.id.fragment_mine_scrollview);
        // Pulls from the top; this refresh is what asks the server for the changed profile.
        pull(scroll, false);
        waitFor(() -> "雅雅".equals(text(home, R.id.fragment_mine_text_nickname)));
        // By the time the new nickname shows, the pull's refresh must have ended.
        assertFalse(scroll.isRefreshing());
        assertEquals("深圳", text(home, R.id.fragment_mine_text_location));
        // The sex "男" picks the male icon.
        assertEquals(R.drawable.mine_img_male, sexIcon(home));
        String newAvatar = UserParser.getInstance().getAccountInfo().photo;
        assertTrue(newAvatar.endsWith("/files/avatar_2.png"));
        waitFor(() -> avatarShows(home, newAvatar));
    }

    @Test
    public void myOrdersOpensTheSignedOrderPage() {
        MainPageActivity home = openMine();
        // Taken in seconds, like the URL's timestamp, and before the click, so it bounds the
        // timestamp from below.
        long before = System.currentTimeMillis() / 1000;
        home.findViewById(R.id.fragment_mine_layout_myorder).performClick();
        Activity web = nextPage();
        assertTrue(web instanceof WebActivity);
        assertEquals("我的订单", webPageInfo().get("title"));
        assertTrue(texts(web.getWindow().getDecorView()).contains("我的订单"));

        Uri url = Uri.parse((String) webPageInfo().get("url"));
        assertEquals("https", url.getScheme());
        assertEquals("/orderList", url.getPath());
        // The Mine tab's entry asks for type 0, the message row's for 1.
        assertEquals("0", url.getQueryParameter("type"));
        assertEquals(USER_ID, url.getQueryParameter("userid"));
        long timestamp = Long.parseLong(url.getQueryParameter("timestamp"));
        assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis() / 1000);
        // The sign is the MD5 of userid, token and timestamp concatenated; for user "1", token
        // "ab" and timestamp 100 it is the MD5 of "1ab100".
        assertEquals(MD5.GetMD5Code(USER_ID + TOKEN + timestamp), url.getQueryParameter("sign"));
    }

    @Test
    public void aboutUsAndGenuineGuaranteeOpenTheirPages() {
        MainPageActivity home = openMine();
        home.findViewById(R.id.fragment_mine_layout_about).performClick();
        Activity about = nextPage();
        assertTrue(about instanceof WebActivity);
        // The about page opens the URL from its string resource unchanged.
        assertEquals(app.getString(R.string.url_about), webPageInfo().get("url"));
        assertTrue(texts(about.getWindow().getDecorView()).contains(app.getString(R.string.mine_text_about)));

        home.findViewById(R.id.fragment_mine_layout_authentic).performClick();
        Activity promise = nextPage();
        assertTrue(promise instanceof WebActivity);
        assertEquals(app.getString(R.string.url_promise), webPageInfo().get("url"));
        assertTrue(texts(promise.getWindow().getDecorView()).contains(app.getString(R.string.mine_text_authentic)));
    }
}
