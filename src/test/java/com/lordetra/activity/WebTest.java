package com.lordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lordetra.AppTestCase;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.StaticFunction;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

/** J63: the in-app web page. The WebView's own callbacks stand for the engine loading pages and taking link taps. */
public class WebTest extends AppTestCase {

    /** Opens the web page on the address with no title of its own, as the app's links do. */
    private WebActivity openWebPage(String url) {
        start(MainPageActivity.class);
        Map<String, Object> data = new HashMap<String, Object>();
        // An empty title makes the page start with its default title and then take the loaded
        // page's own.
        data.put("title", "");
        data.put("url", url);
        StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEB, data);
        return (WebActivity) nextPage();
    }

    @Test
    public void pageShowsTitleFollowsLinksGoesBackThenCloses() {
        String about = app.getString(R.string.url_about);
        String promise = app.getString(R.string.url_promise);
        WebActivity page = openWebPage(about);

        TextView title = (TextView) page.findViewById(R.id.view_title_hasback_text_title);
        WebView web = (WebView) page.findViewById(R.id.activity_web_webview);
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        WebChromeClient chrome = shadow.getWebChromeClient();
        // without a title of its own the page starts with the default one, then shows the page's
        assertEquals("正品承诺", title.getText());
        assertEquals(about, shadow.getLastLoadedUrl());
        chrome.onReceivedTitle(web, "关于我们");
        client.onPageFinished(web, about);
        assertEquals("关于我们", title.getText());

        // a link inside the page opens in the page
        assertTrue(client.shouldOverrideUrlLoading(web, promise));
        assertEquals(promise, shadow.getLastLoadedUrl());
        chrome.onReceivedTitle(web, "正品保证");
        client.onPageFinished(web, promise);
        assertEquals("正品保证", title.getText());

        // the back arrow goes back within the page's own history
        page.findViewById(R.id.view_title_layout_left_img).performClick();
        assertEquals(about, shadow.getLastLoadedUrl());
        assertFalse(page.isFinishing());
        // Completes the load reached by going back, so the history is settled before the next
        // Back.
        client.onPageFinished(web, about);

        // with nothing left to go back to, Back closes the page
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backFromTheAddAddressPageReturnsThroughEachPageWithItsOwnButton() {
        String about = app.getString(R.string.url_about);
        String promise = app.getString(R.string.url_promise);
        // The title's right button depends on the address page shown: "保存" on the add page, "添加"
        // on the list.
        String list = "http://m.shop.example/addressList";
        String add = "http://m.shop.example/addAddress";
        WebActivity page = openWebPage(about);
        WebView web = (WebView) page.findViewById(R.id.activity_web_webview);
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        client.onPageFinished(web, about);
        for (String link : new String[] {promise, list, add}) {
            client.shouldOverrideUrlLoading(web, link);
            client.onPageFinished(web, link);
        }
        TextView right = (TextView) page.findViewById(R.id.view_title_text_right);
        assertEquals("保存", right.getText().toString());

        // Back from the add page loads the list page rather than closing the web page.
        page.onBackPressed();
        assertEquals(list, shadow.getLastLoadedUrl());
        client.onPageFinished(web, list);
        assertEquals("添加", right.getText().toString());
        tapTitleRight(page.findViewById(R.id.activity_web_titleview));
        // On the list page the right button calls the page's own script function instead of
        // loading an address.
        assertEquals("javascript:luxuShopFun.gotoAddress()", shadow.getLastLoadedUrl());

        // Back from the list returns to the previous page in history.
        page.onBackPressed();
        assertEquals(promise, shadow.getLastLoadedUrl());
    }
}
