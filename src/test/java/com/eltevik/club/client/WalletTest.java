/*
 * Seeds users, orders and cash logs in api.store(), opens the wallet and withdrawal screens, and
 * checks what they show against amounts stored in cents. fillTakeCash walks the bank picker. It
 * starts BankActivity with the Intent TakeCashActivity built, taps a bank, and hands the picker's
 * result back. It then fills the remaining fields, so each withdrawal test starts from a complete
 * form.
 */
package com.eltevik.club.client;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevik.club.client.activity.BankActivity;
import com.eltevik.club.client.activity.BrowserActivity;
import com.eltevik.club.client.activity.TakeCashActivity;
import com.eltevik.club.client.activity.WalletActivity;
import com.eltevik.club.client.cons.ApiUrl;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet jobs (balance and lists, withdrawal with a bank, withdrawal history), run from their start screens. */
public class WalletTest extends ApiTestBase {


    /**
     * Adds an order straight to shop.orders with amount = price × num, in cents; _id is built from
     * ctime, so each order in a test needs its own ctime.
     */
    void paidOrder(String buyer, String title, int price, int num, int state, long ctime) throws Exception {
        api.store().list("shop.orders").add(new JSONObject().put("_id", "o" + ctime).put("uid", buyer).put("title", title)
                .put("price", price).put("num", num).put("amount", price * num).put("state", state).put("ctime", ctime));
    }

    @Test
    public void walletShowsBalanceConsumptionCashbackAndCommission() throws Exception {
        // The starting balance is 1000 cents, that is ¥10.
        loginUser().put("balance", 1000);
        // This member's recommender is the signed-in user, so the member's order earns the user a
        // commission.
        JSONObject member = api.store().addUser("13800000002", "x", "小红").put("recom", "13800000001");
        paidOrder(uid, "孕妇奶粉", 9900, 2, 2, 1700000001000L);
        paidOrder(member.getString("_id"), "婴儿推车", 50000, 1, 4, 1700000003000L);

        WalletActivity w = start(WalletActivity.class);
        // 1000 + 5% of 19800 (cashback) + 10% of 50000 (commission) = 6990 cents
        waitText(w, R.id.tv_balance, "¥69.9");
        assertEquals("小米", text(w, R.id.tv_nick));
        // The consumption list shows only the user's own order, not the member's.
        waitRows(w, 1);
        View r = row(w, 0);
        assertEquals("孕妇奶粉", text(r, R.id.tv_title));
        assertEquals("x2", text(r, R.id.tv_num));
        // 9900 cents shows as ¥99.0, and the amount for 2 items, 19800 cents, shows as ¥198.0.
        assertEquals("¥99.0", text(r, R.id.tv_price));
        assertEquals("¥198.0", text(r, R.id.tv_amount));

        click(w, R.id.tv_cashback);
        waitRows(w, 1);
        // The cashback is 5% of 19800 cents, which is 990 cents, shown as ¥9.9.
        assertEquals("返利+¥9.9", text(row(w, 0), R.id.tv_amount));
        assertEquals(0xFFF264AB, ((TextView) w.findViewById(R.id.tv_cashback)).getCurrentTextColor());

        click(w, R.id.tv_brokerage);
        waitRows(w, 1);
        r = row(w, 0);
        assertEquals("小红", text(r, R.id.tv_nick));
        assertEquals("婴儿推车", text(r, R.id.tv_title));
        // The commission is 10% of the member's 50000 cents, which is 5000 cents, shown as ¥50.0.
        assertEquals("佣金+¥50.0", text(r, R.id.tv_money));

        click(w, R.id.tv_rule);
        Intent rule = shadowOf(w).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), rule.getComponent().getClassName());
        assertEquals(ApiUrl.BASE_URL + "/static/rule/index.html", rule.getStringExtra("url"));
        click(w, R.id.btn_take_cash);
        assertEquals(TakeCashActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns a withdrawal form with a bank chosen and every field filled; the amount is typed in
     * yuan.
     */
    TakeCashActivity fillTakeCash(String amount) {
        TakeCashActivity t = start(TakeCashActivity.class);
        click(t, R.id.ll_bank);
        Intent pick = shadowOf(t).getNextStartedActivity();
        assertEquals(BankActivity.class.getName(), pick.getComponent().getClassName());
        BankActivity bank = start(BankActivity.class, pick);
        waitRows(bank, 5);
        ListView lv = (ListView) bank.findViewById(R.id.lv_data_widget);
        View second = row(bank, 1);
        // ListView positions count header views, so row 1 is clicked at 1 plus the header count.
        lv.performItemClick(second, 1 + lv.getHeaderViewsCount(), 1);
        assertTrue(bank.isFinishing());
        // The chosen bank comes back as BankActivity's result, passed on by hand.
        shadowOf(t).receiveResult(pick, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        assertEquals("中国建设银行", text(t, R.id.edt_main_bank));
        type(t, R.id.edt_branch_bank, "杭州西湖支行");
        type(t, R.id.edt_cardno, "6217000010001234567");
        type(t, R.id.edt_name, "王芳");
        type(t, R.id.edt_amount, amount);
        return t;
    }

    @Test
    public void withdrawWithinBalance() throws Exception {
        loginUser().put("balance", 12345);
        // 100 yuan against a balance of 12345 cents (¥123.45) is within the balance.
        TakeCashActivity t = fillTakeCash("100");
        click(t, R.id.btn_save);
        waitForToast("提交成功");
        assertTrue(t.isFinishing());
        JSONObject log = api.store().list("gold.cashlogs").get(0);
        assertEquals("中国建设银行", log.getString("bank"));
        assertEquals("杭州西湖支行", log.getString("branch"));
        assertEquals("王芳", log.getString("name"));
        // The typed 100 yuan is stored as 10000 cents.
        assertEquals(10000, log.getInt("amount"));
    }

    @Test
    public void withdrawRules() throws Exception {
        loginUser().put("balance", 5000);
        // 51 yuan is 5100 cents, over the 5000-cent balance, so the request is refused and the
        // form stays open.
        TakeCashActivity t = fillTakeCash("51");
        click(t, R.id.btn_save);
        waitForToast("提现金额超过钱包余额");
        assertFalse(t.isFinishing());
        // With the holder name cleared, the save is refused with a name prompt.
        type(t, R.id.edt_name, "");
        click(t, R.id.btn_save);
        waitForToast("请输入持卡人姓名");
    }

    @Test
    public void withdrawalHistory() throws Exception {
        loginUser();
        List<JSONObject> logs = api.store().list("gold.cashlogs");
        // Two logs: c1 is done (state 1) and c2 is pending (state 0), with c2 five seconds newer.
        logs.add(new JSONObject().put("_id", "c1").put("uid", uid).put("bank", "招商银行").put("amount", 1999)
                .put("state", 1).put("ctime", 1700000000000L));
        logs.add(new JSONObject().put("_id", "c2").put("uid", uid).put("bank", "中国银行").put("amount", 5000)
                .put("state", 0).put("ctime", 1700000005000L));
        TakeCashActivity t = start(TakeCashActivity.class);
        // The history tab swaps the apply form for the log list.
        click(t, R.id.tv_take_logger);
        assertEquals(View.VISIBLE, t.findViewById(R.id.ll_take_logger).getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.ll_take_apply).getVisibility());
        waitRows(t, 2);
        // Newest first, so c2 is row 0.
        View r = row(t, 0);
        assertEquals("中国银行", text(r, R.id.tv_bank));
        assertEquals("处理中", text(r, R.id.tv_state));
        r = row(t, 1);
        // 1999 cents shows as -19.99元.
        assertEquals("-19.99元", text(r, R.id.tv_amount));
        assertEquals("已完成", text(r, R.id.tv_state));
    }
}
