/*
 * Tests the balance page of user 1. The page shows a balance row, a title row, bill rows paged ten
 * at a time, and a withdraw row whose two entries open the Alipay and bank-card forms. Forms are
 * filled through type, and refusals are checked with submitExpecting straight after the tap.
 * Accepted withdrawals are checked on the server through money and lastBill, which read the shared
 * state under its lock. The seed has fifteen bills, and each refused form must leave both the
 * balance and that count unchanged.
 */
package com.lordetra.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.SellTestCase;
import com.lordetra.activity.ProductDetailActivity;
import com.lordetra.activity.WebActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.business.entity.UserParser;
import com.lordetra.viewModule.mine.PurchaseBalanceItemView;
import com.lordetra.viewModule.mine.PurchaseTransferDetailItemView;
import com.lordetra.viewModule.mine.PurchaseTransferItemView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.State;

/** J57-J59: my balance and bills, and withdrawing to Alipay or to a bank card. */
public class MyPurchaseTest extends SellTestCase {

    /**
     * Set by openBalance and read by every row helper, so openBalance must come first.
     */
    private ListView list;

    /** Opens the balance page of user 1 (balance 1280.00) and waits for its rows. */
    private MyPurchaseActivity openBalance() {
        logIn("1");
        MyPurchaseActivity page = start(MyPurchaseActivity.class);
        list = ((PullToRefreshListView) page.findViewById(R.id.activity_my_purchase_listview)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        return page;
    }

    /** Taps the withdraw row's Alipay or bank-card entry and returns the page it opens. */
    private Activity withdrawTo(int entry) {
        // The withdraw row is the first row of its type. entry is the id of the Alipay or
        // bank-card view inside that row.
        rows(list, PurchaseTransferItemView.class).get(0).findViewById(entry).performClick();
        return nextPage();
    }

    /**
     * The toast is read with no wait, so the form must refuse on the spot without making a
     * request.
     */
    private void submitExpecting(Activity page, int confirm, String toast) {
        page.findViewById(confirm).performClick();
        assertEquals(toast, latestToast());
    }

    private String money() {
        synchronized (state) {
            return state.user("1").money;
        }
    }

    private int billCount() {
        synchronized (state) {
            return state.bills.size();
        }
    }

    private State.Bill lastBill() {
        synchronized (state) {
            // The newest bill is the last element. With no bills, the get at index -1 throws.
            return state.bills.get(state.bills.size() - 1);
        }
    }

    @Test
    public void balanceAndBillsFromTheServerOpenTheirProductOrOrder() {
        openBalance();
        assertEquals("1280.00", text(rows(list, PurchaseBalanceItemView.class).get(0), R.id.view_purchase_balance_text_money));
        List<TextView> titles = rows(list, TextView.class);
        assertEquals("收支明细", titles.get(0).getText().toString());

        List<PurchaseTransferDetailItemView> bills = rows(list, PurchaseTransferDetailItemView.class);
        // The first page holds ten bills, one order bill and one product bill among them.
        assertEquals(10, bills.size());
        PurchaseTransferDetailItemView order = bills.get(0);
        assertEquals("订单2024042098765432 购买耳钉", text(order, R.id.view_purchase_transfer_detail_text_content));
        assertEquals("-4600.00", text(order, R.id.view_purchase_transfer_detail_text_money));
        // The expected date applies the same pattern in the default time zone to the bill's
        // timestamp.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(1713827200000L),
                text(order, R.id.view_purchase_transfer_detail_text_date));

        PurchaseTransferDetailItemView product = bills.get(1);
        assertEquals("商品200000012 推荐成交佣金", text(product, R.id.view_purchase_transfer_detail_text_content));
        // A bill about a product opens that product's page. A bill about an order opens the order
        // web page instead.
        product.findViewById(R.id.view_purchase_transfer_detail_layout_root).performClick();
        Map<String, Object> info = askedFor(ProductDetailActivity.class, Define.KEY_PAGEID.PAGE_PRODUCT_DETAIL);
        assertEquals("productid", info.get("key"));
        assertEquals("200000012", info.get("value"));

        order.findViewById(R.id.view_purchase_transfer_detail_layout_root).performClick();
        info = askedFor(WebActivity.class, Define.KEY_PAGEID.PAGE_WEB);
        assertEquals("订单详情", info.get("title"));
        assertTrue((String) info.get("url"), ((String) info.get("url")).contains("uid=2024042098765432&"));
        // the order page is asked for the logged-in user's order
        assertTrue((String) info.get("url"), ((String) info.get("url")).contains("?userid=1&"));
    }

    /** Each bill row as its content and amount. */
    private List<String> billRows() {
        List<String> bills = new ArrayList<String>();
        for (PurchaseTransferDetailItemView bill : rows(list, PurchaseTransferDetailItemView.class)) {
            // Joins content and amount with a space, so each row compares as one string across
            // pages.
            bills.add(text(bill, R.id.view_purchase_transfer_detail_text_content) + " "
                    + text(bill, R.id.view_purchase_transfer_detail_text_money));
        }
        return bills;
    }

    @Test
    public void pullUpShowsTheOlderBills() {
        MyPurchaseActivity page = openBalance();
        List<String> firstPage = billRows();
        pull((PullToRefreshListView) page.findViewById(R.id.activity_my_purchase_listview), true);
        waitFor(() -> billRows().size() == 12);
        // The first ten rows stay in place and the two older bills are appended, twelve in all.
        assertEquals(firstPage, billRows().subList(0, 10));
        assertEquals("提现至支付宝xiaoya@example.com,小雅 -10000.00", billRows().get(10));
        assertEquals("商品200000007 寄售成交，货款入账 +18000.00", billRows().get(11));

        // a page whose cursor cannot be read fails and adds nothing, so asking again adds no copies
        UserParser parser = UserParser.getInstance();
        // The parser is driven directly in load-more mode. A bill with no readable cursor makes
        // parse return 1 each time, and the list stays at twelve.
        parser.setParseMode(Define.UserParseMode.ENUM_MY_PURCHASE_LIST);
        parser.setRefreshFlag(false);
        assertEquals(1, parse(parser, "{\"bills\":[{}]}"));
        assertEquals(1, parse(parser, "{\"bills\":[{}]}"));
        assertEquals(12, parser.getMyPurchaseList().size());
    }

    @Test
    public void withdrawToAlipayLowersTheBalance() {
        openBalance();
        Activity alipay = withdrawTo(R.id.view_purchase_transfer_layout_zhifubao);
        assertTrue(alipay instanceof ZhifubaoActivity);
        type(alipay, R.id.activity_zhifubao_edit_account, "xiaoya_01");
        type(alipay, R.id.activity_zhifubao_edit_accountperson, "小雅");
        // 280 taken from 1280.00 leaves 1000.00, and the new bill records -280.00.
        type(alipay, R.id.activity_zhifubao_edit_money, "280");
        alipay.findViewById(R.id.activity_zhifubao_text_confirm).performClick();

        waitFor(() -> "提现成功".equals(latestToast()));
        assertTrue(alipay.isFinishing());
        assertEquals("1000.00", money());
        assertEquals("提现至支付宝xiaoya_01,小雅", lastBill().beizhu);
        assertEquals("-280.00", lastBill().amount);
    }

    @Test
    public void alipayFormRefusesWhatItCannotSend() {
        openBalance();
        Activity alipay = withdrawTo(R.id.view_purchase_transfer_layout_zhifubao);
        int confirm = R.id.activity_zhifubao_text_confirm;
        submitExpecting(alipay, confirm, "请填写帐号");
        type(alipay, R.id.activity_zhifubao_edit_account, "xiaoya@example.com");
        // The account field refuses this address-style value and accepts the plain one typed next.
        submitExpecting(alipay, confirm, "请填写合法的帐号");
        type(alipay, R.id.activity_zhifubao_edit_account, "xiaoya_01");
        submitExpecting(alipay, confirm, "请填写开户人");
        type(alipay, R.id.activity_zhifubao_edit_accountperson, "小雅");
        // 1280.01 is one cent above the balance, so the form refuses it.
        type(alipay, R.id.activity_zhifubao_edit_money, "1280.01");
        submitExpecting(alipay, confirm, "请填写正取的金额");

        // idle lets any stray request finish before the test checks that the balance and the
        // fifteen bills are unchanged.
        idle();
        assertEquals("1280.00", money());
        assertEquals(15, billCount());
    }

    @Test
    public void withdrawToBankCardLowersTheBalance() {
        openBalance();
        Activity bank = withdrawTo(R.id.view_purchase_transfer_layout_card);
        assertTrue(bank instanceof BankActivity);
        int confirm = R.id.activity_bank_text_confirm;
        submitExpecting(bank, confirm, "请填写开户银行");
        type(bank, R.id.activity_bank_edit_bankname, "招商银行");
        // A card number with a space is refused, and the sixteen-digit number typed next is
        // accepted.
        type(bank, R.id.activity_bank_edit_cardnumber, "6225 0000");
        submitExpecting(bank, confirm, "请填写合法的卡号");
        type(bank, R.id.activity_bank_edit_cardnumber, "6225000000009999");
        submitExpecting(bank, confirm, "请填写开户人");
        type(bank, R.id.activity_bank_edit_person, "小雅");
        // 1300 is above the 1280.00 balance, so the form refuses it.
        type(bank, R.id.activity_bank_edit_money, "1300");
        submitExpecting(bank, confirm, "请填写正确的金额");
        idle();
        assertEquals("1280.00", money());
        assertEquals(15, billCount());

        // 100.5 taken from 1280.00 leaves 1179.50. The bill note joins bank, card number and
        // holder with commas.
        type(bank, R.id.activity_bank_edit_money, "100.5");
        bank.findViewById(confirm).performClick();
        waitFor(() -> "提现成功".equals(latestToast()));
        assertTrue(bank.isFinishing());
        assertEquals("1179.50", money());
        assertEquals("提现至银行卡招商银行,6225000000009999,小雅", lastBill().beizhu);
    }
}
