/*
 * Exercises the product detail page: opening it from a list cell or by id, its server-loaded
 * detail row, photo browsing, the wish star, explanation links, the hotline dialog, buying through
 * a signed checkout URL, and customer service chat. Helpers open the page through the page
 * helper's jump with a productid key. They locate the ProductDetailView with a depth-first search
 * of the window's views, because the row appears only after the server answers. Server effects
 * such as visit counts and wishes are read from BackendServer's State under its lock and waited
 * for, since they arrive asynchronously.
 */
package com.lordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.AppTestCase;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.MD5;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.GoodsItemView;
import com.lordetra.baseView.PictureBrowseView;
import com.lordetra.baseView.ProductDetailView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.State;

/** J15–J21: a product's page, its photos, the wish star, the hotline, buying and customer service. */
public class ProductDetailTest extends AppTestCase {

    @Before
    public void freshServer() {
        // Clears every conversation held by EMChatManager before each test, so the message counts
        // in the customer service tests start from none.
        EMChatManager.getInstance().getAllConversations().clear();
    }

    /** Opens a product by its id, as a message or a consignment row does, and waits for the server's detail. */
    protected ProductDetailActivity openProduct(String id) {
        final ProductDetailActivity page = openProductPage(id);
        // row stays null until the detail view is in the window, so this waits until the server's
        // answer is drawn.
        waitFor(() -> row(page) != null);
        return page;
    }

    /** Opens a product by its id and returns its page at once, before the server answers. */
    private ProductDetailActivity openProductPage(String id) {
        // The main page is started first so the product page opens on top of it.
        start(MainPageActivity.class);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("key", "productid");
        data.put("value", id);
        // The key/value map names a product by id; nextPage then returns the page this jump
        // started.
        StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PRODUCT_DETAIL, data);
        return (ProductDetailActivity) nextPage();
    }

    protected static ProductDetailView row(Activity page) {
        // Searches from the decor view, so the row is found wherever the list placed it, or null
        // when it is not there yet.
        return find(page.getWindow().getDecorView(), ProductDetailView.class);
    }

    /**
     * Depth-first, pre-order search: the view itself is tested before its children, and the first
     * match in child order wins; null when none matches. Example: for a group whose first child
     * holds no match and whose second child is a ProductDetailView, the first subtree returns null
     * and the second child is returned.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int imageOf(View row, int id) {
        // Returns the resource id Robolectric recorded when the drawable was made, which tells
        // which star image is shown.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String buyText(Activity page) {
        return ((TextView) page.findViewById(R.id.activity_product_detail_text_buy)).getText().toString();
    }

    private static Dialog shownPopup() {
        // Only a dialog still showing counts; a dismissed latest dialog gives null, as does no
        // dialog at all.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void productFromListShowsServerDetailAndCountsVisit() {
        // User 2 is logged in so the server can record the visit against that user.
        logIn("2");
        Activity home = start(MainPageActivity.class);
        // a cell of a product list, with what a list row carries
        Define.product listed = new Define.product();
        listed.id = "100000001";
        listed.name = "经典口盖包 中号";
        listed.price = 32800;
        listed.status = 4;
        GoodsItemView cell = new GoodsItemView(home);
        cell.setData(listed);
        cell.performClick();

        final Activity page = nextPage();
        assertTrue(page instanceof ProductDetailActivity);
        // Waiting for two dots as well as the row makes sure the two pictures are bound before the
        // checks.
        waitFor(() -> row(page) != null
                && ((LinearLayout) row(page).findViewById(R.id.view_product_detail_layout_points)).getChildCount() == 2);
        ProductDetailView row = row(page);
        List<String> texts = texts(row);
        assertTrue(texts.toString(), texts.contains("99新"));
        assertTrue(texts.contains("经典口盖包 中号"));
        assertTrue(texts.contains("商品编号： 100000001"));
        assertTrue(texts.contains("¥32800"));
        assertTrue(texts.contains("黑色荔枝纹牛皮，金扣，附防尘袋和卡。"));
        assertTrue(texts.contains("接受议价"));
        // The collected star is expected as soon as the page shows, before any tap.
        assertEquals(R.drawable.product_img_collected, imageOf(row, R.id.view_product_detail_img_collect));
        assertEquals(2, ((ViewPager) row.findViewById(R.id.view_product_detail_view_pictures)).getAdapter().getCount());
        assertEquals("立即购买", buyText(page));

        final State state = BackendServer.get().state();
        // The visit is recorded asynchronously. The product's count must reach 8, and the product
        // must head user 2's visit list. State is read under its lock, as everywhere in these
        // tests.
        waitFor(() -> {
            synchronized (state) {
                return state.product("100000001").visits == 8
                        && state.user("2").visits.indexOf("100000001") == 0;
            }
        });
    }

    @Test
    public void productByIdShowsStatusAndOnlyForSaleIsBought() {
        // Opened logged out, with no list cell, so the page works from the id alone.
        ProductDetailActivity page = openProduct("100000006");
        List<String> texts = texts(row(page));
        assertFalse(texts.toString(), texts.contains("接受议价"));
        assertEquals(R.drawable.product_img_uncollect, imageOf(row(page), R.id.view_product_detail_img_collect));
        // A sold product's button shows the sold text; tapping it shows no dialog and starts no
        // activity.
        assertEquals("已售出", buyText(page));
        page.findViewById(R.id.activity_product_detail_text_buy).performClick();
        assertNull(shownPopup());
        assertNull(shadowOf(app).getNextStartedActivity());

        // a sale order still in review opens as a product that is not on sale
        page = openProduct("200000009");
        assertEquals("暂未上架", buyText(page));
    }

    @Test
    public void pullAfterAFailedFirstLoadFetchesTheProductAgain() {
        State state = BackendServer.get().state();
        State.Product product;
        synchronized (state) {
            product = state.product("100000002");
            // Removing the product under the lock makes the first load fail, so the page opens
            // with no detail row.
            state.products.remove(product);
        }
        final ProductDetailActivity page = openProductPage("100000002");
        assertNull(row(page));
        synchronized (state) {
            // Put back before the pull, so only the retry can find it.
            state.products.add(product);
        }
        // A pull down must fetch the detail again and add the row that the failed first load never
        // made.
        pull((PullToRefreshListView) page.findViewById(R.id.activity_prodcut_detail_listview), false);
        waitFor(() -> row(page) != null);
        assertTrue(texts(row(page)).contains("商品编号： 100000002"));
    }

    @Test
    public void pictureOpensFullScreenAtItsIndex() {
        ProductDetailActivity page = openProduct("100000001");
        ProductDetailView row = row(page);
        ViewPager pictures = (ViewPager) row.findViewById(R.id.view_product_detail_view_pictures);
        LinearLayout dots = (LinearLayout) row.findViewById(R.id.view_product_detail_layout_points);
        // Moving to the second picture disables its dot and enables the first, so the dot of the
        // current picture is the disabled one.
        pictures.setCurrentItem(1);
        assertFalse(dots.getChildAt(1).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
        pictures.getChildAt(1).performClick();

        PictureBrowseView browse = (PictureBrowseView) page.findViewById(R.id.activity_product_detail_picture_browse);
        assertTrue(browse.isShown());
        // The browser opens at the tapped picture: index 1 shows as page 2 of 2.
        assertEquals("2 / 2", ((TextView) browse.findViewById(R.id.view_picture_browse_text_page_number)).getText());
        assertEquals(1, ((ViewPager) browse.findViewById(R.id.view_picture_browse_viewpager)).getCurrentItem());

        // Back first closes the browser and leaves the page open.
        page.onBackPressed();
        assertFalse(browse.isShown());
        assertFalse(page.isFinishing());

        pictures.getChildAt(0).performClick();
        assertTrue(browse.isShown());
        // A tap on the browser's root also closes it.
        browse.findViewById(R.id.view_picture_browse_layout_root).performClick();
        assertFalse(browse.isShown());
    }

    @Test
    public void starAddsAndRemovesWish() {
        logIn("2");
        ProductDetailActivity page = openProduct("100000002");
        View star = row(page).findViewById(R.id.view_product_detail_img_collect);
        // The toast and the star change at once; the server's wish list is checked after, as it
        // updates later.
        star.performClick();
        assertEquals("已加入心意单", latestToast());
        assertEquals(R.drawable.product_img_collected, imageOf(row(page), R.id.view_product_detail_img_collect));
        final State state = BackendServer.get().state();
        waitFor(() -> {
            synchronized (state) {
                return state.user("2").wishes.contains("100000002");
            }
        });

        star.performClick();
        assertEquals("已移出心意单", latestToast());
        assertEquals(R.drawable.product_img_uncollect, imageOf(row(page), R.id.view_product_detail_img_collect));
        waitFor(() -> {
            synchronized (state) {
                return !state.user("2").wishes.contains("100000002");
            }
        });
    }

    @Test
    public void explanationsOpenInWebPage() {
        ProductDetailActivity page = openProduct("100000001");
        // Taps, titles and URLs are matched by index. Each tap opens a WebActivity, which is
        // closed before the next tap.
        int[] taps = {R.id.view_product_detail_text_chengse, R.id.view_product_detail_img_promise,
                R.id.view_product_detail_img_fiveday};
        String[][] expected = {
                {"成色认证", app.getString(R.string.url_product_detail_chengse)},
                {"正品承诺", app.getString(R.string.url_promise)},
                {"五日内换货", app.getString(R.string.url_fivedays)},
        };
        for (int i = 0; i < taps.length; i++) {
            row(page).findViewById(taps[i]).performClick();
            Activity web = nextPage();
            assertTrue(web instanceof WebActivity);
            assertEquals(expected[i][0], ((TextView) web.findViewById(R.id.view_title_hasback_text_title)).getText());
            WebView view = (WebView) web.findViewById(R.id.activity_web_webview);
            // The WebView shadow records the last URL loaded, which must be the string resource
            // for that explanation.
            assertEquals(expected[i][1], shadowOf(view).getLastLoadedUrl());
            web.onBackPressed();
            assertTrue(web.isFinishing());
        }
    }

    @Test
    public void phoneAsksThenDials() {
        ProductDetailActivity page = openProduct("100000001");
        // The phone icon only asks first; nothing is dialed until OK.
        row(page).findViewById(R.id.view_product_detail_img_phone).performClick();
        Dialog dialog = shownPopup();
        assertNotNull(dialog);
        assertEquals("联系我们", ((TextView) dialog.findViewById(R.id.popup_title)).getText());
        assertEquals("是否拨打客服电话？", ((TextView) dialog.findViewById(R.id.popup_content)).getText());
        dialog.findViewById(R.id.popup_ok_btn).performClick();
        assertFalse(dialog.isShowing());
        // OK closes the dialog and starts an ACTION_DIAL intent, which opens the dialer with the
        // number rather than placing the call.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());
    }

    @Test
    public void buyConfirmsThenOpensSignedCheckout() {
        // The token that logIn returns is needed to recompute the checkout signature.
        String token = logIn("2");
        ProductDetailActivity page = openProduct("100000001");
        page.findViewById(R.id.activity_product_detail_text_buy).performClick();
        Dialog dialog = shownPopup();
        assertEquals("亲，是否已经与右上角的客服沟通过商品的情况？",
                ((TextView) dialog.findViewById(R.id.popup_content)).getText());
        // The checkout page opens only after the dialog is confirmed.
        dialog.findViewById(R.id.popup_ok_btn).performClick();

        Activity web = nextPage();
        assertTrue(web instanceof WebActivity);
        Uri url = Uri.parse(shadowOf((WebView) web.findViewById(R.id.activity_web_webview)).getLastLoadedUrl());
        assertEquals("/goodsOrder", url.getPath());
        assertEquals("100000001", url.getQueryParameter("tid"));
        assertEquals("true", url.getQueryParameter("isapp"));
        assertEquals("2", url.getQueryParameter("userid"));
        // sign is the MD5 of the user id, the token and the URL's own timestamp, joined in that
        // order; for user 2 with token t and timestamp s it is MD5 of "2" + t + s.
        assertEquals(MD5.GetMD5Code("2" + token + url.getQueryParameter("timestamp")), url.getQueryParameter("sign"));
    }

    @Test
    public void customerServiceOpensChatWithProductCard() throws Exception {
        logIn("2");
        ProductDetailActivity page = openProduct("100000001");
        page.findViewById(R.id.view_title_layout_right_img).performClick();
        ActivityController<CustomerCenterActivity> controller = Robolectric.buildActivity(
                CustomerCenterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Activity chat = controller.get();

        // The conversation is keyed by the service account "test2" and must hold exactly one
        // message, the product card.
        EMConversation conversation = EMChatManager.getInstance().getConversation("test2");
        assertEquals(1, conversation.getAllMessages().size());
        EMMessage card = conversation.getLastMessage();
        // The card comes from luxus_ followed by the user id. Its body is the product name, and
        // the msgtype JSON holds the formatted price and a link ending in the product id.
        assertEquals("luxus_2", card.getFrom());
        assertEquals("经典口盖包 中号", card.getBody().getMessage());
        JSONObject json = card.getJSONObjectAttribute("msgtype");
        assertEquals("¥ 32800", json.getString("price"));
        assertTrue(json.getString("item_url").endsWith("tid=100000001"));
        assertTrue(texts(chat.getWindow().getDecorView()).contains("经典口盖包 中号"));

        // turned, the page shows one chat and has not sent the card again
        controller.recreate();
        // recreate destroys and rebuilds the activity, as a rotation does. The rebuilt page must
        // hold one chat view, and the conversation still one message.
        idle();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.activity_customer_center_content)).getChildCount());
        assertEquals(1, conversation.getAllMessages().size());
    }

    @Test
    public void customerServiceLoggedOutOpensLogin() {
        ProductDetailActivity page = openProduct("100000001");
        // Logged out, the icon starts the login page and creates no conversation.
        page.findViewById(R.id.view_title_layout_right_img).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(EMChatManager.getInstance().getAllConversations().isEmpty());
    }

    /** Taps a product cell on the page and waits for the product page that it opens. */
    private ProductDetailActivity tapProduct(Activity page, String id) {
        // Only the id is set; the product page loads everything else from the server.
        Define.product listed = new Define.product();
        listed.id = id;
        GoodsItemView cell = new GoodsItemView(page);
        cell.setData(listed);
        cell.performClick();
        final ProductDetailActivity product = (ProductDetailActivity) nextPage();
        waitFor(() -> row(product) != null);
        return product;
    }

    @Test
    public void backClosesEachOfTwoProductPagesOpenedInTurn() {
        ProductDetailActivity first = tapProduct(openHome(), "100000001");
        // The second product page opens from the first, so two detail pages are stacked.
        ProductDetailActivity second = tapProduct(first, "100000006");

        // Back closes only the top page, then the first.
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
        first.onBackPressed();
        assertTrue(first.isFinishing());
    }
}
