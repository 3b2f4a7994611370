/*
 * Tests the main page's message tab for logged-in user 1. Each test opens the tab through
 * openMessages, which waits until the list holds rows, and then reads rows straight from the
 * list's adapter. The first test checks the two tabs, paging by pull-up and how each kind of row
 * is drawn. The second clicks row pictures and checks which page opens and what it is handed. The
 * third opens customer service. The token kept by loggedInUser is reused to recompute the signed
 * orders URL.
 */
package com.lordetra.fragment.mainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.AppTestCase;
import com.lordetra.activity.AuthenticationDetailActivity;
import com.lordetra.activity.CustomerCenterActivity;
import com.lordetra.activity.MainPageActivity;
import com.lordetra.activity.ProductDetailActivity;
import com.lordetra.activity.ProductDetailTest;
import com.lordetra.activity.WebActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.ProductDetailView;

import org.junit.Before;
import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;

/** J37–J39: the Message tab, what its messages open, and customer service. */
public class MessageTest extends AppTestCase {

    /**
     * The access token that logIn returned, needed to rebuild the sign of the orders URL the way
     * the app signs it.
     */
    private String mToken;

    @Before
    public void loggedInUser() {
        // Cleared before each login so chat messages left by an earlier test do not linger; the
        // customer-service test expects an empty conversation.
        EMChatManager.getInstance().getAllConversations().clear();
        // user 1 has 31 transfer messages and 6 activity messages
        mToken = logIn("1");
    }

    private MainPageActivity openMessages() {
        MainPageActivity home = openHome();
        home.findViewById(R.id.activity_main_rb_message).performClick();
        // Lets the work posted by the click run before polling for rows.
        idle();
        final PullToRefreshListView list = list(home);
        // Waits for the first page from the server, so every caller starts with rows to read.
        waitFor(() -> rows(list) > 0);
        return home;
    }

    private static PullToRefreshListView list(Activity home) {
        return (PullToRefreshListView) home.findViewById(R.id.fragment_message_listview);
    }

    private static int rows(PullToRefreshListView list) {
        ListAdapter adapter = wrappedAdapter(list.getRefreshableView());
        // Before the first answer the list may have no adapter yet; counting that as 0 lets
        // waitFor poll from the start.
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The row the list shows at the position, as its adapter builds it. */
    private static View row(PullToRefreshListView list, int position) {
        ListView view = list.getRefreshableView();
        // Builds a fresh row with no view to recycle, so the checks do not depend on the list
        // having laid out its children.
        return wrappedAdapter(view).getView(position, null, view);
    }

    @Test
    public void tabsListMessagesAndPullUpPagesWhileServerHasMore() throws Exception {
        MainPageActivity home = openMessages();
        final PullToRefreshListView list = list(home);
        assertTrue(home.findViewById(R.id.fragment_message_img_transfer_selected).isShown());
        assertFalse(home.findViewById(R.id.fragment_message_img_dynamic_selected).isShown());
        // Twenty rows on the first load together with Mode.BOTH: the list still offers pull-up
        // because the server has more.
        assertEquals(20, rows(list));
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        // the newest transfer message: a sale-order message
        View sale = row(list, 0);
        assertEquals("卖", text(sale, R.id.view_action_item_text_action));
        assertEquals("交易通知", text(sale, R.id.view_action_item_text_name));
        assertEquals("你的推荐奖励已到账", text(sale, R.id.view_action_item_text_content));
        // Only the ending is checked, because the relative time text depends on when the test
        // runs.
        assertTrue(text(sale, R.id.view_action_item_text_time).endsWith("前"));
        assertEquals(View.VISIBLE, sale.findViewById(R.id.view_action_item_layout_pictures).getVisibility());
        // an order message
        View order = row(list, 3);
        assertEquals("买", text(order, R.id.view_action_item_text_action));
        assertEquals("你已成功购买商品", text(order, R.id.view_action_item_text_content));

        // the server has 11 more: pull up appends them, then only pull down is left
        pull(list, true);
        // The 20 rows shown plus the 11 the server still had give 31; once they are in, the mode
        // drops to pull-from-start only.
        waitFor(() -> rows(list) == 31);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
        // Row 30 is the last of 31, so it is the oldest transfer message.
        assertEquals("你的寄售申请已提交", text(row(list, 30), R.id.view_action_item_text_content));

        // The dynamic tab reuses the same list view, so the count is polled on the same list until
        // it becomes 6.
        home.findViewById(R.id.fragment_message_layout_dynamic).performClick();
        assertTrue(home.findViewById(R.id.fragment_message_img_dynamic_selected).isShown());
        assertFalse(home.findViewById(R.id.fragment_message_img_transfer_selected).isShown());
        waitFor(() -> rows(list) == 6);
        // All six fit in one load, so pull-up is not offered.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
        View result = row(list, 0);
        assertEquals("系统消息", text(result, R.id.view_action_item_text_name));
        assertEquals("你的鉴定已有结果", text(result, R.id.view_action_item_text_content));
        // System-message rows hide the action label that transfer rows show.
        assertEquals(View.GONE, result.findViewById(R.id.view_action_item_text_action).getVisibility());
        View comment = row(list, 1);
        assertEquals("鉴定师老王", text(comment, R.id.view_action_item_text_name));
        assertEquals("评论了你的鉴定", text(comment, R.id.view_action_item_text_content));
        View notice = row(list, 5);
        assertEquals("系统消息", text(notice, R.id.view_action_item_text_name));
        assertEquals("系统通知", text(notice, R.id.view_action_item_text_content));
        assertEquals(View.GONE, notice.findViewById(R.id.view_action_item_layout_pictures).getVisibility());
    }

    @Test
    public void messagePicturesOpenWhatTheyReferTo() throws Exception {
        MainPageActivity home = openMessages();
        final PullToRefreshListView list = list(home);

        // a sale-order message opens that product
        row(list, 0).findViewById(R.id.view_action_item_layout_pictures).performClick();
        // nextPage hands back the activity that the click started.
        final Activity product = nextPage();
        assertTrue(product instanceof ProductDetailActivity);
        // The product's details arrive from the server after the page opens, so the test polls the
        // decor view until a ProductDetailView shows the name.
        waitFor(() -> {
            ProductDetailView row = ProductDetailTest.find(product.getWindow().getDecorView(), ProductDetailView.class);
            return row != null && texts(row).contains("香奈儿卡包");
        });
        product.onBackPressed();
        assertTrue(product.isFinishing());

        // an order message opens my orders in the web page
        row(list, 3).findViewById(R.id.view_action_item_layout_pictures).performClick();
        Activity web = nextPage();
        assertTrue(web instanceof WebActivity);
        assertEquals("我的订单", ((TextView) web.findViewById(R.id.view_title_hasback_text_title)).getText());
        Uri url = Uri.parse(shadowOf((WebView) web.findViewById(R.id.activity_web_webview)).getLastLoadedUrl());
        assertEquals("/orderList", url.getPath());
        // The message row opens orders with type 1, while the Mine tab's entry uses 0.
        assertEquals("1", url.getQueryParameter("type"));
        assertEquals("1", url.getQueryParameter("userid"));
        // Rebuilds the sign as the MD5 of userid, token and timestamp joined in that order.
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest(("1" + mToken + url.getQueryParameter("timestamp")).getBytes("UTF-8"));
        // %032x pads to 32 hex digits: a digest starting with byte 0x0a gives "0a…", where the
        // BigInteger's own hex form would drop the leading zero and have 31 digits.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), url.getQueryParameter("sign"));
        web.onBackPressed();

        // an appraisal message opens that appraisal
        home.findViewById(R.id.fragment_message_layout_dynamic).performClick();
        waitFor(() -> rows(list) == 6);
        row(list, 1).findViewById(R.id.view_action_item_layout_pictures).performClick();
        // Only the intent is checked here; the appraisal handed to that page is read below from
        // the page helper's info for PAGE_AUTHENTICATE_DETAIL.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthenticationDetailActivity.class.getName(), next.getComponent().getClassName());
        Define.ValidateInfo validate = (Define.ValidateInfo) StaticFunction.getPageHelper()
                .getPageInfo(Define.KEY_PAGEID.PAGE_AUTHENTICATE_DETAIL).get("validate");
        // Row 1 of the dynamic tab is the comment on appraisal 1.
        assertEquals("1", validate.id);
    }

    @Test
    public void customerServiceChatsAsTheUsersChatAccount() {
        MainPageActivity home = openMessages();
        home.findViewById(R.id.fragment_message_img_customercenter).performClick();
        Activity chat = nextPage();
        assertTrue(chat instanceof CustomerCenterActivity);
        // the chat stand-in signs a new message with the account that is logged in
        assertEquals("luxus_1", EMMessage.createTxtSendMessage("", "test2").getFrom());
        // Opening the chat page sends nothing on its own.
        assertTrue(EMChatManager.getInstance().getConversation("test2").getAllMessages().isEmpty());
        assertTrue(texts(chat.getWindow().getDecorView()).contains("小雅"));
        // Going back must finish the chat page, not leave it open under the home page.
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
    }
}
