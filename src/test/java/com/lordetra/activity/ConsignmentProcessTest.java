/*
 * Checks the consignment process page and the recommend-and-earn page reached from its title bar.
 * SellTestCase helpers start pages, take the next started page and read toasts. The first test
 * runs logged out: the agreement tick gates the sell button, the category picker opens, and
 * choosing a category leads to the consignment form. The second logs in user 1 and follows the
 * share page for the referral link, where the platform picked decides whether the link carries a
 * channel code.
 */
package com.lordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordetra.SellTestCase;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseView.TitleView;
import com.lordetra.viewModule.sell.SellPictureItemView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** J60, J62: how consignment works, the agreement, choosing what to sell, and recommend and earn. */
public class ConsignmentProcessTest extends SellTestCase {

    @Test
    public void sellNowNeedsTheAgreementThenPicksTheCategory() {
        // No login: the agreement, picker and form are all reached while logged out.
        ConsignmentProcessActivity process = start(ConsignmentProcessActivity.class);
        List<String> title = texts(process.findViewById(R.id.activity_consignment_process_view_title));
        assertTrue(title.toString(), title.containsAll(Arrays.asList("寄售流程", "推荐赚钱")));
        View picker = process.findViewById(R.id.activity_consignment_process_view_categoryselector);

        process.findViewById(R.id.activity_consignment_process_text_protocal).performClick();
        // The protocol link does not load anything itself; it asks the page helper for the web
        // page with a title and a URL, which are checked here.
        Map<String, Object> info = askedFor(WebActivity.class, Define.KEY_PAGEID.PAGE_WEB);
        assertEquals("平台寄卖协议", info.get("title"));
        assertEquals(app.getString(R.string.url_sale_agreement), info.get("url"));

        // The agreement is ticked when the page opens, so this first tap unticks it; selling then
        // only shows the R.string.transfer_text_suggest toast and the picker stays hidden.
        process.findViewById(R.id.activity_consignment_process_img_agree).performClick();
        process.findViewById(R.id.activity_consignment_process_text_sell).performClick();
        assertEquals(app.getString(R.string.transfer_text_suggest), latestToast());
        assertFalse(picker.isShown());

        // The second tap ticks it again, and selling now opens the category picker.
        process.findViewById(R.id.activity_consignment_process_img_agree).performClick();
        process.findViewById(R.id.activity_consignment_process_text_sell).performClick();
        assertTrue(picker.isShown());
        // Choosing the watch category closes the picker and starts the consignment form for that
        // category.
        picker.findViewById(R.id.view_category_selector_img_watch).performClick();
        assertFalse(picker.isShown());

        Activity form = nextPage();
        assertTrue(form instanceof TransferActivity);
        assertTrue(texts(form.findViewById(R.id.activity_transfer_view_title)).contains("我要寄售"));
        List<SellPictureItemView> slots = childrenOf(
                (LinearLayout) form.findViewById(R.id.activity_transfer_layout_example), SellPictureItemView.class);
        String[] captions = app.getResources().getStringArray(R.array.watch_text_sell);
        // The form shows one example photo slot per caption in R.array.watch_text_sell, and the
        // first caption is 表盘.
        assertEquals(captions.length, slots.size());
        assertEquals("表盘", ((TextView) slots.get(0).findViewById(R.id.view_sell_picture_item_text_name)).getText());
    }

    @Test
    public void recommendAndEarnSharesMyReferralLink() {
        // Logged in as user 1, so the referral link carries channelcode=app_1.
        logIn("1");
        ConsignmentProcessActivity process = start(ConsignmentProcessActivity.class);
        tapTitleRight((TitleView) process.findViewById(R.id.activity_consignment_process_view_title));
        Activity earn = nextPage();
        assertTrue(earn instanceof EarnMoneyActivity);
        assertTrue(texts(earn.findViewById(R.id.activity_earn_money_view_title)).contains("推荐赚钱"));

        // Platform 0 shares the full link with the user's channel code.
        assertTrue(shareOn(earn, 0).contains("url: http://m.shop.example/publishguide.html?channelcode=app_1"));
        String email = shareOn(earn, 4);
        // Platform 4 is the email entry; its text starts with "Email" on its own line and carries
        // no channel code.
        assertTrue(email, email.startsWith("Email\n"));
        assertFalse(email, email.contains("channelcode"));

        // The left image of the title bar finishes the earn page.
        earn.findViewById(R.id.activity_earn_money_view_title).findViewById(R.id.view_title_layout_left_img).performClick();
        assertTrue(earn.isFinishing());
    }

    /** Taps the share button and picks the platform at that place of the list; returns what it would share. */
    private String shareOn(Activity earn, int platform) {
        // Tapping the recommend text each time gives every call its own new share page.
        earn.findViewById(R.id.activity_earn_money_text_recommend).performClick();
        Activity share = nextPage();
        ListView platforms = (ListView) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
        // The real row view is passed to the click, so the list's item-click handler gets the same
        // view a tap would.
        platforms.performItemClick(platforms.getAdapter().getView(platform, null, platforms), platform, platform);
        // After the click, the content's first child is the TextView describing the share, so the
        // content is read again rather than reusing the list.
        TextView shown = (TextView) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
        return shown.getText().toString();
    }
}
