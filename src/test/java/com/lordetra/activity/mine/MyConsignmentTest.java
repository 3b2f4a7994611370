/*
 * Exercises the My consignments list of user 1 against the shared backend state. Each test opens
 * the list through openMine, taps a row's controls, and checks both the screen and the sale orders
 * or actions the server recorded. A row's status decides which bar it shows: on-sale and in-review
 * rows show the operation bar, a sold row shows the address bar, and a shipped row shows neither.
 * Server-side results are read back through sale under the state's lock and are waited for,
 * because the app's requests finish after the tap returns.
 */
package com.lordetra.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.SellTestCase;
import com.lordetra.activity.PhotoActivity;
import com.lordetra.activity.ProductDetailActivity;
import com.lordetra.activity.TransferActivity;
import com.lordetra.activity.WebActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseView.TitleView;
import com.lordetra.viewModule.mine.ConsignmentItemView;
import com.lordetra.viewModule.sell.SellPictureItemView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import backend.State;

/** J50-J55: my consignments, taking one off sale, refreshing, editing, the ship-to address and shipping. */
public class MyConsignmentTest extends SellTestCase {

    /**
     * Set by openMine and read by row and the other row lookups, so openMine must run before any
     * of them.
     */
    private ListView list;

    /** Opens My consignments for user 1 and waits for its first page: sales 200000001 to 200000005. */
    private MyConsignmentActivity openMine() {
        logIn("1");
        MyConsignmentActivity page = start(MyConsignmentActivity.class);
        // The inner refreshable view holds the row views. Tests that page look up the pull wrapper
        // again by the same id.
        list = ((PullToRefreshListView) page.findViewById(R.id.activity_my_consignment_listview)).getRefreshableView();
        // Once an adapter is set, the first page has arrived and its rows exist.
        waitFor(() -> list.getAdapter() != null);
        return page;
    }

    private ConsignmentItemView row(int index) {
        return rows(list, ConsignmentItemView.class).get(index);
    }

    /**
     * Reads the backend's copy under the state lock, since the server side may be writing to it at
     * the same time.
     */
    private State.SaleOrder sale(String id) {
        synchronized (state) {
            return state.saleOrder(id);
        }
    }

    @Test
    public void listShowsMySalesWithTheBarTheirStatusAllows() {
        openMine();
        List<ConsignmentItemView> rows = rows(list, ConsignmentItemView.class);
        // The first page holds five rows, sales 200000001 to 200000005.
        assertEquals(5, rows.size());

        ConsignmentItemView onSale = rows.get(0);
        assertEquals("商品名称：香奈儿 CF 小号", text(onSale, R.id.view_consignment_item_text_productname));
        assertEquals("在售", text(onSale, R.id.view_consignment_item_text_productstatus));
        assertEquals(View.VISIBLE, onSale.findViewById(R.id.view_consignment_item_layout_operation).getVisibility());
        // For an on-sale row the address bar is invisible rather than gone, and the test checks
        // for exactly that value.
        assertEquals(View.INVISIBLE, onSale.findViewById(R.id.view_consignment_item_layout_address).getVisibility());

        assertEquals("审核中", text(rows.get(1), R.id.view_consignment_item_text_productstatus));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.view_consignment_item_layout_operation).getVisibility());

        ConsignmentItemView sold = rows.get(3);
        assertEquals("已售出，请发货", text(sold, R.id.view_consignment_item_text_productstatus));
        assertEquals(View.INVISIBLE, sold.findViewById(R.id.view_consignment_item_layout_operation).getVisibility());
        assertEquals(View.VISIBLE, sold.findViewById(R.id.view_consignment_item_layout_address).getVisibility());

        ConsignmentItemView sent = rows.get(4);
        assertEquals("已发货", text(sent, R.id.view_consignment_item_text_productstatus));
        assertEquals(View.INVISIBLE, sent.findViewById(R.id.view_consignment_item_layout_operation).getVisibility());
        assertEquals(View.INVISIBLE, sent.findViewById(R.id.view_consignment_item_layout_address).getVisibility());

        onSale.findViewById(R.id.view_consignment_item_img_product).performClick();
        // Tapping the picture asks for the product detail page, passing the sale id as the
        // productid value.
        Map<String, Object> info = askedFor(ProductDetailActivity.class, Define.KEY_PAGEID.PAGE_PRODUCT_DETAIL);
        assertEquals("productid", info.get("key"));
        assertEquals("200000001", info.get("value"));
    }

    @Test
    public void pullUpShowsTheRestOfMySales() {
        MyConsignmentActivity page = openMine();
        PullToRefreshListView pullList = (PullToRefreshListView) page.findViewById(R.id.activity_my_consignment_listview);
        assertEquals(PullToRefreshBase.Mode.BOTH, pullList.getMode());
        // Pulling with true loads the next page, which adds two rows for seven in all.
        pull(pullList, true);
        waitFor(() -> rows(list, ConsignmentItemView.class).size() == 7);
        assertEquals("商品名称：迪奥马鞍包", text(row(6), R.id.view_consignment_item_text_productname));
        // the next page is empty, and then only pulling down is left
        pull(pullList, true);
        // After a page comes back empty, the mode drops to pull from start and no row is added.
        waitFor(() -> pullList.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals(7, rows(list, ConsignmentItemView.class).size());
    }

    @Test
    public void takeOffSaleAfterConfirmingReloadsTheList() {
        openMine();
        row(0).findViewById(R.id.view_consignment_item_btn_down).performClick();
        // The confirmation popup opens before any request is made, so the server still holds
        // status 4 for the on-sale item until the user confirms.
        assertEquals("确定要下架该商品吗？", text(popup().getWindow().getDecorView(), R.id.popup_content));
        assertEquals(4, sale("200000001").status);
        confirmPopup();

        // Status 8 is what taking the item off sale leaves on the server. The row's status text
        // changes only once the list reloads.
        waitFor(() -> sale("200000001").status == 8);
        waitFor(() -> "已下架".equals(text(row(0), R.id.view_consignment_item_text_productstatus)));
    }

    @Test
    public void takeOffSaleRefusedByTheServerShowsItsToast() {
        openMine();
        // the buyer paid for the wallet after the list was loaded
        synchronized (state) {
            // Changing the status to 6 behind the app's back makes the server refuse the request,
            // and the status stays 6.
            state.saleOrder("200000002").status = 6;
        }
        row(1).findViewById(R.id.view_consignment_item_btn_down).performClick();
        confirmPopup();

        waitFor(() -> "下架失败".equals(latestToast()));
        assertEquals(6, sale("200000002").status);
    }

    @Test
    public void refreshRecordsItAndGreysTheButton() {
        openMine();
        ConsignmentItemView onSale = row(0);
        TextView refresh = (TextView) onSale.findViewById(R.id.view_consignment_item_btn_refresh);
        // The button starts in the tab text colour and switches to the appraise time colour as
        // soon as it is clicked, with no wait for the server.
        assertEquals(app.getResources().getColor(R.color.color_main_text_tab), refresh.getCurrentTextColor());

        refresh.performClick();
        assertEquals(app.getResources().getColor(R.color.color_appraise_time), refresh.getCurrentTextColor());
        // On the server, the sale becomes no longer refreshable and an action of type 33 is
        // recorded for it.
        waitFor(() -> !sale("200000001").isrefreshable);
        synchronized (state) {
            boolean recorded = false;
            for (State.Action action : state.actions) {
                // OR-ing over every action lets the matching record sit anywhere in the list.
                recorded |= action.type == 33 && "200000001".equals(action.saleorderid);
            }
            assertTrue(recorded);
        }
    }

    @Test
    public void editFillsTheSellFormAndSendsTheChangesForThatSale() {
        MyConsignmentActivity page = openMine();
        row(1).findViewById(R.id.view_consignment_item_btn_edit).performClick();
        // Edit opens the sell form filled from row 1's sale, 200000002.
        TransferActivity form = (TransferActivity) nextPage();

        assertEquals("路易威登老花钱包", text(form, R.id.activity_transfer_edit_name));
        assertEquals("边角有磨损。", text(form, R.id.activity_transfer_edit_description));
        assertEquals("4200", text(form, R.id.activity_transfer_edit_purchase_price_content));
        assertEquals("1800", text(form, R.id.activity_transfer_edit_selling_price_content));
        // The in-hand price is 90 percent of the selling price: 1800 gives 1620, and 1500 gives
        // 1350 further down.
        assertEquals("1620", text(form, R.id.activity_transfer_text_price_hand_content));
        assertEquals("98新", text(form, R.id.activity_transfer_text_select_chengse));
        assertEquals("均码", text(form, R.id.activity_transfer_edit_size));
        // the wallet's price is not negotiable
        assertEquals(app.getResources().getColor(R.color.color_edit_hint),
                ((TextView) form.findViewById(R.id.activity_transfer_text_yijia)).getCurrentTextColor());
        // On this edit form the brand and phone rows are gone.
        assertEquals(View.GONE, form.findViewById(R.id.activity_transfer_layout_brand).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.activity_transfer_layout_phonenumber).getVisibility());
        // a wallet is a small leather good: its nine slots, the sale's three pictures in the first ones
        List<SellPictureItemView> slots = childrenOf(
                (LinearLayout) form.findViewById(R.id.activity_transfer_layout_example), SellPictureItemView.class);
        // Slots 0 to 2 hold the sale's three pictures and show a delete mark. Slot 3 is empty and
        // has none.
        assertEquals(9, slots.size());
        assertEquals("内部", text(slots.get(2), R.id.view_sell_picture_item_text_name));
        assertEquals(View.VISIBLE, slots.get(2).findViewById(R.id.view_sell_picture_item_img_delete).getVisibility());
        assertEquals(View.GONE, slots.get(3).findViewById(R.id.view_sell_picture_item_img_delete).getVisibility());

        ((EditText) form.findViewById(R.id.activity_transfer_edit_selling_price_content)).setText("1500");
        assertEquals("1350", text(form, R.id.activity_transfer_text_price_hand_content));
        // Slots 3, 4 and 5 each receive a photo through the photo page, so six pictures are sent.
        for (int i = 3; i < 6; i++) {
            slots.get(i).findViewById(R.id.view_sell_picture_item_img_picture).performClick();
            askedFor(PhotoActivity.class, Define.KEY_PAGEID.PAGE_PHOTO);
            photoTaken(PHOTO_COLOURS[i]);
            backTo(form);
        }
        // The title's right button submits the edited sale. Success shows a toast and finishes the
        // form.
        tapTitleRight((TitleView) form.findViewById(R.id.activity_transfer_view_title));

        waitFor(() -> "上传寄卖成功".equals(latestToast()));
        assertTrue(form.isFinishing());
        State.SaleOrder sale = sale("200000002");
        assertEquals("1500", sale.saleprice);
        assertEquals("路易威登老花钱包", sale.name);
        // The not-negotiable setting is sent as 0. The first picture keeps its existing file
        // address, and the sixth is a new upload.
        assertEquals("0", sale.yijia);
        assertEquals(6, sale.picurl.size());
        assertTrue(sale.picurl.get(0).endsWith("/files/s02a.png"));
        String uploaded = sale.picurl.get(5);
        // A new picture's address is the image host prefix followed by the key the server stored
        // its bytes under.
        assertTrue(uploaded, uploaded.startsWith("http://images.example/"));
        synchronized (state) {
            assertTrue(state.files.containsKey(uploaded.substring("http://images.example/".length())));
        }

        // editing it again shows the photo that went up
        backTo(page);
        // settle lets the list reload before row 1 is tapped again.
        settle();
        row(1).findViewById(R.id.view_consignment_item_btn_edit).performClick();
        TransferActivity again = (TransferActivity) nextPage();
        List<SellPictureItemView> shown = childrenOf(
                (LinearLayout) again.findViewById(R.id.activity_transfer_layout_example), SellPictureItemView.class);
        // The sixth slot of the reopened form must load the uploaded picture from its address.
        waitForUploadedPicture((ImageView) shown.get(5).findViewById(R.id.view_sell_picture_item_img_picture), uploaded);
    }

    @Test
    public void shipToAddressOpensInTheWebPage() {
        openMine();
        // Only the sold row, index 3, offers the address button. It opens the web page with a
        // fixed title and address.
        row(3).findViewById(R.id.view_consignment_item_btn_show_address).performClick();
        Map<String, Object> info = askedFor(WebActivity.class, Define.KEY_PAGEID.PAGE_WEB);
        assertEquals("寄送地址", info.get("title"));
        assertEquals("http://www.consignshop.example/static/dizhi.html", info.get("url"));
    }

    @Test
    public void confirmShipmentSendsTheTrackingNumberForThatSale() {
        openMine();
        row(3).findViewById(R.id.view_consignment_item_btn_confirm_send).performClick();
        View dialog = popup().getWindow().getDecorView();
        assertEquals("请输入快递单号", text(dialog, R.id.popup_has_edit_content));
        ((EditText) dialog.findViewById(R.id.popup_has_edit_edit)).setText("SF5566778899");
        // OK closes the popup at once. Status 7 and the courier number reach the server
        // afterwards.
        dialog.findViewById(R.id.popup_has_edit_ok_btn).performClick();
        assertFalse(popup().isShowing());

        waitFor(() -> sale("200000004").status == 7);
        assertEquals("SF5566778899", sale("200000004").couriernumber);
    }
}
