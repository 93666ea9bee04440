package com.eltevik.club.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltevik.club.client.activity.AddAddressActivity;
import com.eltevik.club.client.activity.AddressActivity;
import com.eltevik.club.client.activity.CommentActivity;
import com.eltevik.club.client.activity.CommentProductActivity;
import com.eltevik.club.client.activity.OrderActivity;
import com.eltevik.club.client.activity.OrderConfirmActivity;
import com.eltevik.club.client.activity.OrderInfoActivity;
import com.eltevik.club.client.activity.PayListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order jobs: addresses, order confirmation (coupon, gold, balance), payment, my orders, receipt and review. */
public class OrderTest extends ApiTestBase {


    static void checkCoupon(OrderConfirmActivity a, String code) {
        EditText edt = (EditText) a.findViewById(R.id.edt_coupon);
        edt.setText(code);
        edt.getOnFocusChangeListener().onFocusChange(edt, false);
    }

    static Intent confirmIntent(String pid, String title, int price, int freight, String group) {
        return new Intent().putExtra("pid", pid).putExtra("title", title).putExtra("price", price)
                .putExtra("freight", freight).putExtra("group", group);
    }

    JSONObject addAddress(String name, boolean isdef) throws Exception {
        JSONObject a = new JSONObject().put("_id", api.store().newId()).put("uid", uid).put("name", name)
                .put("phone", "13800000002").put("area", "上海市上海市黄浦区").put("detail", "南京东路1号")
                .put("isdef", isdef).put("ctime", System.currentTimeMillis());
        api.store().list("shop.addresses").add(a);
        return a;
    }

    /** An order as the stand-in keeps it after order/create (state 1 pending) and the seller's shipping (state 4). */
    JSONObject addOrder(String pid, String title, int state, long ctime) throws Exception {
        String txid = api.store().newId();
        JSONObject o = new JSONObject().put("_id", api.store().newId()).put("uid", uid).put("pid", pid).put("txid", txid)
                .put("title", title).put("image", "").put("price", 12800).put("num", 1).put("golds", 100)
                .put("balance", 500).put("cmoney", 1000).put("amount", 12600).put("freight", 800).put("topay", 12000)
                .put("sid", "seller1").put("seller", "悦母产康").put("uname", "张三").put("uphone", "13800000002")
                .put("uaddr", "上海市上海市黄浦区南京东路1号").put("express", state >= 4 ? "顺丰速运" : "")
                .put("exno", state >= 4 ? "SF1234567890" : "").put("charge", "{\"id\":\"ch_" + txid + "\"}")
                .put("state", state).put("ctime", ctime);
        api.store().list("shop.orders").add(o);
        return o;
    }

    List<JSONObject> orders() {
        return api.store().list("shop.orders");
    }

    List<JSONObject> addresses() {
        return api.store().list("shop.addresses");
    }

    @Test
    public void manageAddresses() throws Exception {
        loginUser();
        final AddressActivity list = start(AddressActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.tv_empty_data).getVisibility() == View.VISIBLE;
            }
        });
        click(list, R.id.btn_create);
        ShadowActivity.IntentForResult create = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AddAddressActivity.class.getName(), create.intent.getComponent().getClassName());

        AddAddressActivity add = start(AddAddressActivity.class, create.intent);
        type(add, R.id.edt_phone, "13800000001");
        type(add, R.id.edt_detail, "科技园1号");
        click(add, R.id.tv_area);
        pressInDialog("确定");
        assertEquals("北京市北京市东城区", text(add, R.id.tv_area));
        click(add, R.id.btn_save);
        waitForToast("请输入收货人姓名");
        assertTrue(addresses().isEmpty());
        type(add, R.id.edt_name, "张三");
        click(add, R.id.btn_save);
        waitForToast("保存成功");
        assertTrue(shadowOf(add).getResultIntent().getBooleanExtra("isAdd", false));
        assertEquals("张三", addresses().get(0).getString("name"));
        assertTrue(addresses().get(0).getBoolean("isdef"));
        shadowOf(list).receiveResult(create.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitRows(list, R.id.lv_data_widget, 1);

        addAddress("李四", false).put("ctime", System.currentTimeMillis() + 1000);
        list.onRefresh();
        waitRows(list, R.id.lv_data_widget, 2);
        View li = row(list, R.id.lv_data_widget, 0);
        assertEquals("李四", text(li, R.id.tv_name));
        assertEquals("上海市上海市黄浦区南京东路1号", text(li, R.id.tv_address));
        CheckBox def = (CheckBox) li.findViewById(R.id.cb_default);
        assertFalse(def.isChecked());
        def.performClick();
        waitForToast("设置成功");
        assertTrue(addresses().get(1).getBoolean("isdef"));
        assertFalse(addresses().get(0).getBoolean("isdef"));

        row(list, R.id.lv_data_widget, 1).findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals("edit", edit.getStringExtra("flag"));
        AddAddressActivity editor = start(AddAddressActivity.class, edit);
        assertEquals("张三", text(editor, R.id.edt_name));
        type(editor, R.id.edt_detail, "科技园2号");
        click(editor, R.id.btn_save);
        waitForToast("保存成功");
        assertEquals("科技园2号", addresses().get(0).getString("detail"));

        row(list, R.id.lv_data_widget, 0).findViewById(R.id.tv_remove).performClick();
        clickInDialog(R.id.btn_confirm);
        waitForToast("删除成功");
        assertEquals(1, adapter(list, R.id.lv_data_widget).getCount());
        assertEquals(1, addresses().size());
        assertTrue(addresses().get(0).getBoolean("isdef"));
    }

    @Test
    public void confirmOrderWithCouponAndGoldThenPaymentComesBackUnpaid() throws Exception {
        loginUser().put("golds", 500);
        Intent i = confirmIntent("shop01", "产后收腹带（透气款）", 12800, 800, "产后修复")
                .setClass(context(), OrderConfirmActivity.class);
        final OrderConfirmActivity confirm = start(OrderConfirmActivity.class, i);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return confirm.findViewById(R.id.ll_add_address).getVisibility() == View.VISIBLE;
            }
        });
        waitText(confirm, R.id.tv_balance, "¥0.0");
        click(confirm, R.id.tv_pay);
        waitForToast("请选择收货地址");

        click(confirm, R.id.iv_add_address);
        ShadowActivity.IntentForResult adding = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals("order", adding.intent.getStringExtra("from"));
        AddAddressActivity add = start(AddAddressActivity.class, adding.intent);
        type(add, R.id.edt_name, "张三");
        type(add, R.id.edt_phone, "13800000001");
        type(add, R.id.tv_area, "广东省深圳市南山区");
        type(add, R.id.edt_detail, "科技园1号");
        click(add, R.id.btn_save);
        waitForToast("保存成功");
        shadowOf(confirm).receiveResult(adding.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitText(confirm, R.id.tv_addr_name, "张三");
        assertEquals("广东省深圳市南山区科技园1号", text(confirm, R.id.tv_addr_detail));

        checkCoupon(confirm, "NOPE");
        waitText(confirm, R.id.tv_coupon, "优惠码无效");
        checkCoupon(confirm, "MUM10");
        waitText(confirm, R.id.tv_coupon, "可优惠10.0元");
        assertEquals("¥126.0", text(confirm, R.id.tv_amount));
        click(confirm, R.id.cb_golds);
        assertEquals("¥5.0", text(confirm, R.id.tv_sub_golds));
        assertEquals("¥121.0", text(confirm, R.id.tv_pay_moneny));
        click(confirm, R.id.tv_pay);
        Intent payIntent = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PayListActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(12100, payIntent.getIntExtra("amount", 0));
        assertEquals(500, payIntent.getIntExtra("golds", 0));
        assertEquals("MUM10", payIntent.getStringExtra("code"));

        PayListActivity pay = start(PayListActivity.class, payIntent);
        assertEquals("¥121.0", text(pay, R.id.tv_amount));
        click(pay, R.id.tv_wxpay);
        click(pay, R.id.btn_submit);
        waitForToast("您取消了支付");
        assertFalse(pay.isFinishing());
        // the order was sent with the channel, the coupon and the gold the screens chose
        JSONObject order = orders().get(0);
        assertEquals(1, order.getInt("state"));
        assertEquals("wx", order.getString("channel"));
        assertEquals("MUM10", order.getString("code"));
        assertEquals(500, order.getInt("golds"));
    }

    @Test
    public void orderPaidFullyByBalanceIsPaid() throws Exception {
        loginUser().put("balance", 20000).put("golds", 20000);
        addAddress("张三", true);
        final OrderConfirmActivity confirm = start(OrderConfirmActivity.class,
                confirmIntent("shop06", "防溢乳垫100片", 3900, 600, "待产包").setClass(context(), OrderConfirmActivity.class));
        addAddress("王五", false).put("ctime", System.currentTimeMillis() + 1000);
        waitText(confirm, R.id.tv_balance, "¥200.0");
        waitText(confirm, R.id.tv_addr_name, "张三");
        click(confirm, R.id.ll_address);
        ShadowActivity.IntentForResult choose = shadowOf(confirm).getNextStartedActivityForResult();
        AddressActivity book = start(AddressActivity.class, choose.intent);
        waitRows(book, R.id.lv_data_widget, 2);
        row(book, R.id.lv_data_widget, 0).findViewById(R.id.ll_item).performClick();
        assertEquals(400, shadowOf(book).getResultCode());
        shadowOf(confirm).receiveResult(choose.intent, 400, shadowOf(book).getResultIntent());
        assertEquals("王五", text(confirm, R.id.tv_addr_name));
        click(confirm, R.id.cb_balance);
        assertEquals("¥45.0", text(confirm, R.id.tv_sub_balance));
        assertEquals("¥0.0", text(confirm, R.id.tv_pay_moneny));
        // with gold enough too, gold covers the order first and the balance is left alone
        click(confirm, R.id.cb_golds);
        assertEquals("¥0.0", text(confirm, R.id.tv_sub_balance));
        assertEquals("¥0.0", text(confirm, R.id.tv_pay_moneny));
        click(confirm, R.id.cb_golds);
        assertEquals("¥45.0", text(confirm, R.id.tv_sub_balance));
        click(confirm, R.id.tv_pay);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = latestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.tv_content) != null
                        && "支付成功!".equals(((TextView) d.findViewById(R.id.tv_content)).getText().toString());
            }
        });
        clickInDialog(R.id.btn_confirm);
        assertTrue(confirm.isFinishing());
        assertEquals(200, shadowOf(confirm).getResultCode());
        assertEquals(2, orders().get(0).getInt("state"));
        assertEquals("王五", orders().get(0).getString("uname"));
        assertEquals(4500, orders().get(0).getInt("balance"));
        assertEquals(0, orders().get(0).getInt("golds"));
    }

    @Test
    public void myOrdersPayCancelConfirmReceiptAndReview() throws Exception {
        loginUser();
        long now = System.currentTimeMillis();
        JSONObject pending = addOrder("shop01", "产后收腹带（透气款）", 1, now);
        JSONObject shipped = addOrder("shop02", "产后修复营养粉", 4, now - 1000);
        final OrderActivity list = start(OrderActivity.class);
        waitRows(list, R.id.lv_orders, 2);
        View first = row(list, R.id.lv_orders, 0);
        assertEquals("待付款", text(first, R.id.tv_state));
        assertEquals("¥ 126.0", text(first, R.id.tv_price));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_pay).getVisibility());
        View second = row(list, R.id.lv_orders, 1);
        assertEquals("已发货", text(second, R.id.tv_state));
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv_confirm).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.tv_pay).getVisibility());

        first.findViewById(R.id.tv_pay).performClick();
        waitForToast("您取消了支付");
        assertEquals(1, pending.getInt("state"));

        first.findViewById(R.id.tv_cancel).performClick();
        clickInDialog(R.id.btn_confirm);
        waitForToast("取消成功");
        // the list reloads and shows the order cancelled
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter(list, R.id.lv_orders).getCount() == 2
                        && "已取消".equals(text(row(list, R.id.lv_orders, 0), R.id.tv_state));
            }
        });
        assertEquals(0, pending.getInt("state"));

        row(list, R.id.lv_orders, 1).findViewById(R.id.tv_confirm).performClick();
        clickInDialog(R.id.btn_confirm);
        waitForToast("操作成功");
        assertEquals(5, shipped.getInt("state"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter(list, R.id.lv_orders).getCount() == 2 && row(list, R.id.lv_orders, 1).findViewById(R.id.tv_comment).getVisibility() == View.VISIBLE;
            }
        });

        row(list, R.id.lv_orders, 1).findViewById(R.id.tv_comment).performClick();
        ShadowActivity.IntentForResult review = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CommentActivity.class.getName(), review.intent.getComponent().getClassName());
        assertEquals("shop02", review.intent.getStringExtra("jid"));
        CommentActivity comment = start(CommentActivity.class, review.intent);
        ((RatingBar) comment.findViewById(R.id.rb_score)).setRating(4);
        type(comment, R.id.edt_content, "冲调方便，味道不错");
        click(comment, R.id.btn_save);
        waitFinished(comment);
        shadowOf(list).receiveResult(review.intent, 200, shadowOf(comment).getResultIntent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter(list, R.id.lv_orders).getCount() == 2 && row(list, R.id.lv_orders, 1).findViewById(R.id.tv_view).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(6, shipped.getInt("state"));
        assertEquals("已完成", text(row(list, R.id.lv_orders, 1), R.id.tv_state));
        CommentProductActivity reviews = start(CommentProductActivity.class,
                new Intent(context(), CommentProductActivity.class).putExtra("pid", "shop02"));
        waitRows(reviews, R.id.lv_data_widget, 1);
    }

    @Test
    public void orderInfoShowsTheOrderAndConfirmsReceipt() throws Exception {
        loginUser();
        JSONObject shipped = addOrder("shop02", "产后修复营养粉", 4, System.currentTimeMillis());
        OrderActivity list = start(OrderActivity.class);
        waitRows(list, R.id.lv_orders, 1);
        row(list, R.id.lv_orders, 0).findViewById(R.id.rl_header).performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        final OrderInfoActivity info = start(OrderInfoActivity.class, open.intent);
        assertEquals(shipped.getString("_id").substring(0, 10), text(info, R.id.tv_order_no));
        assertEquals("顺丰速运", text(info, R.id.tv_express));
        assertEquals("¥-10.0", text(info, R.id.tv_coupon));
        assertEquals("金币:-100个 余额:¥-5.0", text(info, R.id.tv_other));
        assertEquals("已发货", text(info, R.id.tv_state));
        assertEquals(View.GONE, info.findViewById(R.id.btn_pay).getVisibility());
        click(info, R.id.btn_confirm);
        clickInDialog(R.id.btn_confirm);
        waitText(info, R.id.tv_state, "待评价");
        assertEquals(View.GONE, info.findViewById(R.id.btn_confirm).getVisibility());
        assertEquals(5, shipped.getInt("state"));
        assertTrue(shadowOf(info).getResultIntent().getBooleanExtra("result", false));

        JSONObject pending = addOrder("shop01", "产后收腹带（透气款）", 1, System.currentTimeMillis());
        Intent pi = new Intent(open.intent).putExtra("oid", pending.getString("_id"))
                .putExtra("txid", pending.getString("txid")).putExtra("state", 1);
        OrderInfoActivity payInfo = start(OrderInfoActivity.class, pi);
        assertEquals("暂无", text(payInfo, R.id.tv_express));
        click(payInfo, R.id.btn_pay);
        waitForToast("您取消了支付");
    }

    @Test
    public void rejectedCouponAfterAValidOneDropsTheDiscount() throws Exception {
        loginUser();
        addAddress("张三", true);
        OrderConfirmActivity confirm = start(OrderConfirmActivity.class,
                confirmIntent("shop01", "产后收腹带（透气款）", 12800, 800, "产后修复").setClass(context(), OrderConfirmActivity.class));
        waitText(confirm, R.id.tv_balance, "¥0.0");
        waitText(confirm, R.id.tv_addr_name, "张三");
        checkCoupon(confirm, "MUM10");
        waitText(confirm, R.id.tv_pay_moneny, "¥126.0");
        checkCoupon(confirm, "YUEZI500");
        waitText(confirm, R.id.tv_coupon, "优惠码无效");
        assertEquals("¥136.0", text(confirm, R.id.tv_pay_moneny));
        click(confirm, R.id.tv_pay);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals("", pay.getStringExtra("code"));
        assertEquals(13600, pay.getIntExtra("amount", 0));
    }

    @Test
    public void couponAboveTheLoweredTotalIsDroppedFromThePayment() throws Exception {
        loginUser();
        addAddress("张三", true);
        api.store().seedList("shop", "coupons").add(new JSONObject().put("code", "MUM100").put("money", 10000).put("pid", ""));
        OrderConfirmActivity confirm = start(OrderConfirmActivity.class,
                confirmIntent("shop06", "防溢乳垫100片", 3900, 600, "待产包").setClass(context(), OrderConfirmActivity.class));
        waitText(confirm, R.id.tv_balance, "¥0.0");
        waitText(confirm, R.id.tv_addr_name, "张三");
        type(confirm, R.id.edt_num, "3");
        checkCoupon(confirm, "MUM100");
        waitText(confirm, R.id.tv_pay_moneny, "¥23.0");
        type(confirm, R.id.edt_num, "2");
        assertEquals("当前优惠码不可用", text(confirm, R.id.tv_coupon));
        assertEquals("¥84.0", text(confirm, R.id.tv_amount));
        assertEquals("¥84.0", text(confirm, R.id.tv_pay_moneny));
        click(confirm, R.id.tv_pay);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals("", pay.getStringExtra("code"));
        assertEquals(8400, pay.getIntExtra("amount", 0));
    }

    @Test
    public void monthMealOrderAsksConditionAndAllergy() throws Exception {
        loginUser();
        addAddress("张三", true);
        OrderConfirmActivity confirm = start(OrderConfirmActivity.class,
                confirmIntent("shop09", "月子汤品（7天）", 98000, 0, "月子餐").setClass(context(), OrderConfirmActivity.class));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.ll_month).getVisibility());
        waitText(confirm, R.id.tv_balance, "¥0.0");
        waitText(confirm, R.id.tv_addr_name, "张三");
        click(confirm, R.id.tv_pay);
        waitForToast("请根据您的具体情况作出选择");
        click(confirm, R.id.cb_shunchan);
        click(confirm, R.id.cb_paogongchan);
        assertFalse(((CheckBox) confirm.findViewById(R.id.cb_shunchan)).isChecked());
        click(confirm, R.id.tv_pay);
        waitForToast("请选择是否过敏");
        click(confirm, R.id.cb_guomin);
        click(confirm, R.id.tv_pay);
        waitForToast("请输入你对什么过敏");
        type(confirm, R.id.edt_guomin, "海鲜");
        click(confirm, R.id.tv_pay);
        Intent payIntent = shadowOf(confirm).getNextStartedActivity();
        assertEquals("&attach=" + URLEncoder.encode("mum:刨宫产,guomin:海鲜", "UTF-8"), payIntent.getStringExtra("attach"));
        PayListActivity pay = start(PayListActivity.class, payIntent);
        click(pay, R.id.btn_submit);
        waitForToast("您取消了支付");
        assertEquals("mum:刨宫产,guomin:海鲜", orders().get(0).getString("attach"));
    }

    @Test
    public void outOfStockOrderIsNotCreatedAndPaymentFails() throws Exception {
        loginUser();
        JSONObject addr = addAddress("张三", true);
        api.store().seedList("shop", "products").get(5).put("nums", 0);
        Intent i = new Intent(context(), PayListActivity.class).putExtra("pid", "shop06")
                .putExtra("aid", addr.getString("_id")).putExtra("num", 1).putExtra("amount", 4500);
        PayListActivity pay = start(PayListActivity.class, i);
        click(pay, R.id.btn_submit);
        waitForToast("支付失败");
        assertTrue(orders().isEmpty());
    }
}
