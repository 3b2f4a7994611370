/*
 * Fills in and submits the sell form (TransferActivity), reached from the home banner through
 * ConsignmentProcessActivity or from My consignments. Helpers type into fields, pick from popups,
 * add photos through PhotoActivity and tap the title's right button to publish. After each publish
 * the tests check the toast, and read the backend's saleorders and files under the State lock. The
 * main test then returns through the remembered process page and home, checking that My
 * consignments opens with the new sale. The last test fills the required fields one at a time, so
 * each publish fails on the next missing field in a fixed order.
 */
package com.lordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.SellTestCase;
import com.lordetra.activity.mine.MyConsignmentActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.SaleOrderParser;
import com.lordetra.viewModule.mine.ConsignmentItemView;
import com.lordetra.viewModule.sell.SellPictureItemView;

import org.junit.Test;

import java.util.List;

import backend.State;

/** J61: selling an item through the sell form, and the fields it will not send without. */
public class TransferTest extends SellTestCase {

    /**
     * Set by openBagForm so the sell test can later return to the process page and check that it
     * closed.
     */
    private ConsignmentProcessActivity process;
    /**
     * Set by openFromHome. Returning to it after a sale makes it open My consignments.
     */
    private Activity home;

    /** How consignment works, the agreement as it stands, sell now and the bag category. */
    private TransferActivity openBagForm(ConsignmentProcessActivity process) {
        this.process = process;
        process.findViewById(R.id.activity_consignment_process_text_sell).performClick();
        process.findViewById(R.id.view_category_selector_img_bag).performClick();
        return (TransferActivity) nextPage();
    }

    /** Starts the app and taps the consignment entry of the home banner. */
    private ConsignmentProcessActivity openFromHome() {
        launch();
        home = nextPage();
        // The home list needs its adapter, and must be laid out, before the banner's consignment
        // entry is tapped.
        ListView rows = ((PullToRefreshListView) home.findViewById(R.id.fragment_home_list_datashow)).getRefreshableView();
        waitFor(() -> rows.getAdapter() != null);
        layOut(rows);
        home.findViewById(R.id.view_banner_img_transfer).performClick();
        return (ConsignmentProcessActivity) nextPage();
    }

    /**
     * Fills the first count example slots in order. Each tap must request the photo page, a photo
     * in the i-th of PHOTO_COLOURS comes back, and the slot's delete button then shows. A count
     * larger than the slots or the colours fails with an index error.
     */
    private void addPhotos(TransferActivity form, int count) {
        List<SellPictureItemView> slots = childrenOf(
                (LinearLayout) form.findViewById(R.id.activity_transfer_layout_example), SellPictureItemView.class);
        for (int i = 0; i < count; i++) {
            slots.get(i).findViewById(R.id.view_sell_picture_item_img_picture).performClick();
            askedFor(PhotoActivity.class, Define.KEY_PAGEID.PAGE_PHOTO);
            photoTaken(PHOTO_COLOURS[i]);
            backTo(form);
            assertEquals(View.VISIBLE, slots.get(i).findViewById(R.id.view_sell_picture_item_img_delete).getVisibility());
        }
    }

    private void publish(TransferActivity form) {
        tapTitleRight((TitleView) form.findViewById(R.id.activity_transfer_view_title));
    }

    /**
     * Counts sale orders under the State lock, for before and after comparisons.
     */
    private int saleCount() {
        synchronized (state) {
            return state.saleorders.size();
        }
    }

    @Test
    public void sellAnItemSendsItAndShowsItInMyConsignments() {
        logIn("1");
        TransferActivity form = openBagForm(openFromHome());
        type(form, R.id.activity_transfer_edit_description, "黑色羊皮，购于 2021 年。");
        type(form, R.id.activity_transfer_edit_name, "香奈儿 19 手袋");

        filter(form, R.id.activity_transfer_layout_brand, "香奈儿 Chanel");
        assertEquals("香奈儿 Chanel", text(form, R.id.activity_transfer_text_brand_content));

        type(form, R.id.activity_transfer_edit_purchase_price_content, "38000");
        type(form, R.id.activity_transfer_edit_selling_price_content, "26800");
        // The hand price is derived from the selling price: 26800 × 0.9 = 24120.
        assertEquals("24120", text(form, R.id.activity_transfer_text_price_hand_content));
        // Tapping the negotiable option greys its text, and the sale is later sent with yijia "0".
        form.findViewById(R.id.activity_transfer_text_yijia).performClick();
        assertEquals(app.getResources().getColor(R.color.color_edit_hint),
                ((TextView) form.findViewById(R.id.activity_transfer_text_yijia)).getCurrentTextColor());

        View conditions = form.findViewById(R.id.activity_transfer_view_chengse_popup);
        form.findViewById(R.id.activity_transfer_text_select_chengse).performClick();
        assertTrue(conditions.isShown());
        ListView conditionList = (ListView) conditions.findViewById(R.id.view_chengse_popup_listview);
        // Choosing row 1 of the condition popup sets the condition text and closes the popup. It
        // is sent as chengse "2".
        conditionList.performItemClick(conditionList.getAdapter().getView(1, null, conditionList), 1, 1);
        assertEquals("99新", text(form, R.id.activity_transfer_text_select_chengse));
        assertFalse(conditions.isShown());

        // These two taps make the sale carry bag "1" and xiaopiao "1", while card stays "0". The
        // certificate text turns to the selected colour.
        form.findViewById(R.id.activity_transfer_layout_fangchendai).performClick();
        form.findViewById(R.id.activity_transfer_img_certificate).performClick();
        assertEquals(app.getResources().getColor(R.color.color_filter_text),
                ((TextView) form.findViewById(R.id.activity_transfer_text_certificate)).getCurrentTextColor());
        type(form, R.id.activity_transfer_edit_size, "20cm");
        type(form, R.id.activity_transfer_edit_phone, "13800000001");
        addPhotos(form, 6);
        int before = saleCount();
        // the server refuses the first submit; the second sends each photo once
        State.User user;
        // Removing user "1" makes the server refuse the first publish with the login toast. Adding
        // the user back lets the second publish succeed, and the sale count still rises by only
        // one.
        synchronized (state) {
            user = state.user("1");
            state.users.remove(user);
        }
        publish(form);
        waitFor(() -> "请先登录".equals(latestToast()));
        synchronized (state) {
            state.users.add(user);
        }
        publish(form);

        waitFor(() -> "上传寄卖成功".equals(latestToast()));
        assertTrue(form.isFinishing());
        assertEquals(before + 1, saleCount());
        State.SaleOrder sale;
        synchronized (state) {
            sale = state.saleorders.get(state.saleorders.size() - 1);
            // Each of the six picture URLs, with the image host prefix stripped, must be a stored
            // file.
            assertEquals(6, sale.picurl.size());
            for (String url : sale.picurl) {
                assertTrue(url, state.files.containsKey(url.substring("http://images.example/".length())));
            }
        }
        assertEquals("1", sale.userid);
        assertEquals("香奈儿 19 手袋", sale.name);
        assertEquals("黑色羊皮，购于 2021 年。", sale.detail);
        assertEquals("1", sale.tagid);
        assertEquals("1", sale.catagory);
        assertEquals("38000", sale.buyprice);
        assertEquals("26800", sale.saleprice);
        assertEquals("0", sale.yijia);
        assertEquals("2", sale.chengse);
        assertEquals("1", sale.bag);
        assertEquals("1", sale.xiaopiao);
        assertEquals("0", sale.card);
        assertEquals("20cm", sale.size);
        assertEquals("13800000001", sale.contact);
        assertEquals(0, sale.status);

        // the process page closes itself, and home switches to Mine, which opens My consignments with the sale
        assertTrue(SaleOrderParser.getInstance().getUploadFlag());
        backTo(process);
        assertTrue(process.isFinishing());
        backTo(home);
        MyConsignmentActivity mine = (MyConsignmentActivity) nextPage();
        assertFalse(SaleOrderParser.getInstance().getUploadFlag());
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.activity_my_consignment_listview)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        // The new sale is the first row. Its status 0 shows as under review, and its picture is
        // the first uploaded photo.
        ConsignmentItemView first = rows(list, ConsignmentItemView.class).get(0);
        assertEquals("商品名称：香奈儿 19 手袋",
                ((TextView) first.findViewById(R.id.view_consignment_item_text_productname)).getText().toString());
        assertEquals("审核中",
                ((TextView) first.findViewById(R.id.view_consignment_item_text_productstatus)).getText().toString());
        waitForUploadedPicture((ImageView) first.findViewById(R.id.view_consignment_item_img_product), sale.picurl.get(0));
    }

    @Test
    public void editingASaleShowsTheDustBagAndReceiptItSends() {
        logIn("1");
        MyConsignmentActivity mine = start(MyConsignmentActivity.class);
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.activity_my_consignment_listview)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        // Editing the second sale opens the form with both the dust bag and the certificate shown
        // in the selected colour.
        rows(list, ConsignmentItemView.class).get(1).findViewById(R.id.view_consignment_item_btn_edit).performClick();
        TransferActivity form = (TransferActivity) nextPage();
        for (int option : new int[] {R.id.activity_transfer_text_fangchendai, R.id.activity_transfer_text_certificate}) {
            assertEquals(app.getResources().getColor(R.color.color_filter_text),
                    ((TextView) form.findViewById(option)).getCurrentTextColor());
        }
    }

    @Test
    public void eachMissingFieldShowsItsToastAndSendsNothing() {
        logIn("1");
        TransferActivity form = openBagForm(start(ConsignmentProcessActivity.class));
        // Each publish fails on the first empty field, in this order: description, name, brand,
        // purchase price, selling price, condition, size and phone. So the fills must follow the
        // same order for each toast to match.
        publish(form);
        assertEquals("请添加描述", latestToast());
        type(form, R.id.activity_transfer_edit_description, "九成新。");
        publish(form);
        assertEquals("请填写名称", latestToast());
        type(form, R.id.activity_transfer_edit_name, "古驰酒神包");
        publish(form);
        assertEquals("请选择品牌", latestToast());
        filter(form, R.id.activity_transfer_layout_brand, "香奈儿 Chanel");
        publish(form);
        assertEquals("请填写买入价", latestToast());
        type(form, R.id.activity_transfer_edit_purchase_price_content, "20000");
        publish(form);
        assertEquals("请填写售价", latestToast());
        type(form, R.id.activity_transfer_edit_selling_price_content, "12000");
        publish(form);
        assertEquals("请选择成色", latestToast());
        // The condition popup is opened here through its image, and row 3 is chosen.
        form.findViewById(R.id.activity_transfer_img_chengse).performClick();
        ListView conditionList = (ListView) form.findViewById(R.id.view_chengse_popup_listview);
        conditionList.performItemClick(conditionList.getAdapter().getView(3, null, conditionList), 3, 3);
        publish(form);
        assertEquals("请填写尺寸信息", latestToast());
        type(form, R.id.activity_transfer_edit_size, "中号");
        publish(form);
        assertEquals("请填写手机号码", latestToast());
        type(form, R.id.activity_transfer_edit_phone, "13800000001");
        // Five photos are one short of the minimum of six.
        addPhotos(form, 5);
        int before = saleCount();
        publish(form);
        assertEquals("请至少选择6张图片", latestToast());

        // After the queued work runs, no sale was created and no file uploaded, and the form stays
        // open.
        idle();
        assertEquals(before, saleCount());
        synchronized (state) {
            assertTrue(state.files.isEmpty());
        }
        assertFalse(form.isFinishing());
    }
}
