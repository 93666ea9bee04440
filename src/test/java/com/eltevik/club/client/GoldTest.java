/*
 * Runs the gold jobs end to end from their screens against seeded server data. The shop lists
 * goods two to a row and opens a good; the good screen leads to ExchangeActivity, whose result is
 * handed back through the good screen to the shop. The balance, history, earn and order screens
 * then show what the exchange wrote. Helpers log in, add a default address, and open a good only
 * after it has loaded. The info field keeps that good screen so a later result can be delivered to
 * it, and server state is changed through api.store() and the live user object, whose fields the
 * replies read.
 */
package com.eltevik.club.client;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevik.club.client.activity.AddAddressActivity;
import com.eltevik.club.client.activity.AddressActivity;
import com.eltevik.club.client.activity.BrowserActivity;
import com.eltevik.club.client.activity.ExchangeActivity;
import com.eltevik.club.client.activity.GetGoldsActivity;
import com.eltevik.club.client.activity.GoldShopActivity;
import com.eltevik.club.client.activity.GoldsOrderActivity;
import com.eltevik.club.client.activity.GoldsOrderInfoActivity;
import com.eltevik.club.client.activity.GoodInfoActivity;
import com.eltevik.club.client.activity.HtmlCodeActivity;
import com.eltevik.club.client.activity.UserGoldActivity;
import com.eltevik.club.client.cons.ApiUrl;
import com.eltevik.club.client.entity.Good;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.youth.banner.Banner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gold jobs (shop, exchange, gold history, ways to earn, exchange records), run from their start screens. */
public class GoldTest extends ApiTestBase {
    /**
     * Ids of two seeded goods. G1 is read back as 婴儿柔湿巾80抽; G4 is the right-hand good of the
     * shop's first row, priced 20.
     */
    static final String G1 = "g00000000000000000000001";
    static final String G4 = "g00000000000000000000004";


    /**
     * Sets the user's gold and gives them one default address (isdef true) owned by uid.
     * ExchangeActivity then fills its address block without the user picking one.
     */
    JSONObject userWithAddress(int golds) throws Exception {
        JSONObject u = loginUser().put("golds", golds);
        api.store().list("shop.addresses").add(new JSONObject().put("_id", "a0000000000000000000001").put("uid", uid)
                .put("name", "王芳").put("phone", "13900000009").put("area", "浙江省杭州市西湖区").put("detail", "文三路1号")
                .put("isdef", true).put("ctime", 1L));
        return u;
    }

    @Test
    public void browseGoldShop() throws Exception {
        // The 120 gold put on the user object is what the shop's header shows.
        JSONObject u = loginUser().put("golds", 120);
        GoldShopActivity shop = start(GoldShopActivity.class);
        waitText(shop, R.id.tv_golds, "120");
        // Five goods arrive and sit two to a row, so the adapter has three rows, the last with
        // only a left cell.
        waitRows(shop, 5);
        assertEquals(3, adapter(shop).getCount());
        View first = row(shop, 0);
        assertEquals("产后收腹带", text(first, R.id.tv_left_title));
        assertEquals("¥300金币", text(first, R.id.tv_left_price));
        assertEquals("1人兑换", text(first, R.id.tv_left_sale));
        assertEquals("宝宝纯棉口水巾", text(first, R.id.tv_right_title));

        // The banner is usable once its ViewPager adapter holds both ads; tapping the first page
        // opens its HTML in HtmlCodeActivity.
        final Banner banner = (Banner) shop.findViewById(R.id.banner);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager vp = (ViewPager) banner.getChildAt(0);
                return vp.getAdapter() != null && vp.getAdapter().getCount() == 2;
            }
        });
        ((ViewPager) banner.getChildAt(0)).getChildAt(0).performClick();
        Intent html = waitForStarted(shop);
        assertEquals(HtmlCodeActivity.class.getName(), html.getComponent().getClassName());
        assertEquals("兑换包邮", html.getStringExtra("title"));
        assertTrue(html.getStringExtra("html").contains("全部包邮"));

        // The right cell of the first row is G4; its id and price travel as extras.
        first.findViewById(R.id.ll_right).performClick();
        Intent info = shadowOf(shop).getNextStartedActivity();
        assertEquals(GoodInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(G4, info.getStringExtra("pid"));
        assertEquals(20, info.getIntExtra("price", 0));

        // A good exchanged elsewhere: the shop reloads the user's gold when the good screen reports success.
        u.put("golds", 90);
        // Code 200 with result=true is the pair the good screen sets after a successful exchange,
        // as exchangeGoodForGold shows.
        shadowOf(shop).receiveResult(info, 200, new Intent().putExtra("result", true));
        waitText(shop, R.id.tv_golds, "90");

        // Each of the three taps starts one screen. getNextStartedActivity consumes the intent, so
        // each assertion sees only the last tap.
        click(shop, R.id.tv_golds);
        assertEquals(UserGoldActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        click(shop, R.id.tv_get_golds);
        assertEquals(GetGoldsActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        click(shop, R.id.tv_exchange_log);
        assertEquals(GoldsOrderActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lastRowBlankCellOpensNothing() throws Exception {
        // Dropping one seeded good leaves four, which fill two whole rows.
        api.store().seedList("gold", "goods").remove(0);
        loginUser();
        GoldShopActivity shop = start(GoldShopActivity.class);
        waitRows(shop, 4);
        View recycled = row(shop, 0);
        // Removing the fourth good leaves three, so row 1 has a left cell only. Rendering it into
        // row 0's recycled view checks that the reused right cell is hidden and that its click
        // opens nothing instead of the earlier good.
        adapter(shop).getDatas().remove(3);
        View last = adapter(shop).getView(1, recycled, (ListView) shop.findViewById(R.id.lv_data_widget));
        assertEquals(View.INVISIBLE, last.findViewById(R.id.tv_right_title).getVisibility());
        last.findViewById(R.id.ll_right).performClick();
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    /** The good screen last opened by openExchange. */
    GoodInfoActivity info;

    /** Opens the good, waits until it has loaded (its loading dialog has closed), taps 兑换 once and takes the started intent. */
    Intent openExchange(String pid, String name, int price) {
        // The bottom price is taken from the price extra, so the assertion below holds for
        // whatever price is passed.
        Intent in = new Intent(context(), GoodInfoActivity.class).putExtra("pid", pid).putExtra("name", name)
                .putExtra("price", price).putExtra("image", "http://header.momcare.example/good");
        info = start(GoodInfoActivity.class, in);
        assertEquals(price + "金币", text(info, R.id.tv_bottom_price));
        // The good loads behind a LoadingDialog. A buy tap before it closes would start nothing,
        // as buyBeforeTheGoodHasLoadedOpensNothing shows.
        final Dialog loading = latestDialog();
        assertTrue(loading instanceof LoadingDialog);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        });
        click(info, R.id.tv_buy);
        // One intent is taken, the one the single buy tap started.
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void buyBeforeTheGoodHasLoadedOpensNothing() throws Exception {
        loginUser();
        // An unknown pid makes the screen toast 商品不存在. With no good loaded, the buy tap starts
        // nothing and the screen stays open.
        GoodInfoActivity gone = start(GoodInfoActivity.class, new Intent(context(), GoodInfoActivity.class)
                .putExtra("pid", "g00000000000000000000099").putExtra("name", "下架商品").putExtra("price", 10));
        waitForToast("商品不存在");
        click(gone, R.id.tv_buy);
        assertNull(shadowOf(gone).getNextStartedActivity());
        assertFalse(gone.isFinishing());
    }

    @Test
    public void goodInfoReplyIsReadWhole() throws Exception {
        // Parses the raw info reply. ctime 1700000000000 exceeds the int range, so the check shows
        // the field is read as a long.
        Good g = EntityUtil.toGoodsInfo(new HttpHelper().syncGet(ApiUrl.BASE_URL + "/client/goods/info/" + G1, null));
        assertEquals("婴儿柔湿巾80抽", g.getTitle());
        assertEquals(12, g.getSale());
        assertEquals(1700000000000L, g.getCtime());
    }

    @Test
    public void exchangeGoodForGold() throws Exception {
        // 100 gold and a default address; one item at price 30 makes amount 30.
        userWithAddress(100);
        Intent next = openExchange(G1, "婴儿柔湿巾80抽", 30);
        assertEquals(ExchangeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("nums", 0));
        assertEquals(30, next.getIntExtra("amount", 0));
        assertEquals("婴儿柔湿巾80抽", next.getStringExtra("title"));

        ExchangeActivity ex = start(ExchangeActivity.class, next);
        waitText(ex, R.id.tv_addr_name, "王芳");
        assertEquals("30金币", text(ex, R.id.tv_amount));
        assertEquals("x1", text(ex, R.id.tv_nums));
        // The success dialog appears after the request. Confirming it closes the dialog, finishes
        // ExchangeActivity and sets result=true.
        click(ex, R.id.tv_exchange);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestDialog() != null && latestDialog().isShowing();
            }
        });
        Dialog d = latestDialog();
        assertEquals("兑换成功", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
        d.findViewById(R.id.btn_confirm).performClick();
        assertFalse(d.isShowing());
        assertTrue(ex.isFinishing());
        assertTrue(shadowOf(ex).getResultIntent().getBooleanExtra("result", false));

        // Feeding that result to the stored good screen makes it finish with code 200 and
        // result=true, the pair the shop reacts to in browseGoldShop.
        shadowOf(info).receiveResult(next, shadowOf(ex).getResultCode(), shadowOf(ex).getResultIntent());
        assertTrue(info.isFinishing());
        assertEquals(200, shadowOf(info).getResultCode());
        assertTrue(shadowOf(info).getResultIntent().getBooleanExtra("result", false));

        // The server recorded the order for G1 with one item.
        JSONObject order = api.store().list("gold.orders").get(0);
        assertEquals(G1, order.getString("gid"));
        assertEquals(1, order.getInt("num"));

        GoldsOrderActivity orders = start(GoldsOrderActivity.class);
        waitRows(orders, 1);
        assertEquals("30金币", text(row(orders, 0), R.id.tv_golds));
        // The balance falls from 100 to 70, and the history's top line names the good with -30.
        UserGoldActivity gold = start(UserGoldActivity.class);
        waitText(gold, R.id.tv_golds, "70");
        waitRows(gold, 1);
        assertEquals("兑换商品：婴儿柔湿巾80抽", text(row(gold, 0), R.id.tv_title));
        assertEquals("-30", text(row(gold, 0), R.id.tv_golds));
    }

    @Test
    public void exchangeRefusals() throws Exception {
        // No address is seeded, so the exchange screen shows its add-address row instead of an
        // address.
        JSONObject u = loginUser().put("golds", 100);
        final ExchangeActivity ex = start(ExchangeActivity.class, openExchange(G1, "婴儿柔湿巾80抽", 30));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ex.findViewById(R.id.ll_add_address).getVisibility() == View.VISIBLE;
            }
        });
        // Without an address the exchange is refused at once with a toast.
        click(ex, R.id.tv_exchange);
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        // Adding an address opens with from=order. Picking one returns code 400 with the address
        // fields, which fill and show the address block.
        click(ex, R.id.ll_add_address);
        Intent add = shadowOf(ex).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("order", add.getStringExtra("from"));
        click(ex, R.id.ll_address);
        Intent pick = shadowOf(ex).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(ex).receiveResult(pick, 400, new Intent().putExtra("aid", "a9")
                .putExtra("name", "李雷").putExtra("phone", "13900000001").putExtra("detail", "上海"));
        assertEquals("李雷", text(ex, R.id.tv_addr_name));
        assertEquals(View.VISIBLE, ex.findViewById(R.id.ll_address).getVisibility());

        // A default address now exists, so each later exchange screen loads 王芳 by itself.
        api.store().list("shop.addresses").add(new JSONObject().put("_id", "a0000000000000000000002").put("uid", uid)
                .put("name", "王芳").put("phone", "13900000009").put("area", "杭州").put("detail", "文三路1号")
                .put("isdef", true).put("ctime", 1L));
        // Each case holds the good, the user's gold, the price and the expected toast. 10 gold
        // against a price of 30 is too little, and G4 at 20 with 100 gold is refused as sold out;
        // in both cases the screen stays open.
        Object[][] cases = {{G1, 10, 30, "金币不足，无法兑换"}, {G4, 100, 20, "该商品已兑换完了"}};
        for (Object[] c : cases) {
            u.put("golds", c[1]);
            ExchangeActivity e = start(ExchangeActivity.class, openExchange((String) c[0], "商品", (Integer) c[2]));
            waitText(e, R.id.tv_addr_name, "王芳");
            click(e, R.id.tv_exchange);
            waitForToast((String) c[3]);
            assertFalse(e.isFinishing());
        }
    }

    @Test
    public void goldBalanceAndHistory() throws Exception {
        loginUser().put("golds", 45);
        // Twelve sign-in entries of +5 each, with ctime one second apart so their order is fixed.
        List<JSONObject> logs = api.store().list("goldlog");
        for (int i = 1; i <= 12; i++) {
            logs.add(new JSONObject().put("_id", "l" + i).put("title", "每日签到").put("uid", uid).put("oid", "")
                    .put("cate", "signin").put("amount", 5).put("ctime", 1700000000000L + i * 1000L));
        }
        final UserGoldActivity gold = start(UserGoldActivity.class);
        waitText(gold, R.id.tv_golds, "45");
        // The first page shows ten entries; onLoadMore fetches the remaining two.
        waitRows(gold, 10);
        View r = row(gold, 0);
        assertEquals("+5", text(r, R.id.tv_golds));
        // Positive amounts are shown with a plus sign in this text color.
        assertEquals(0xFFF264AB, ((TextView) r.findViewById(R.id.tv_golds)).getCurrentTextColor());
        gold.onLoadMore();
        waitRows(gold, 12);
        click(gold, R.id.tv_golds_rule);
        Intent rule = shadowOf(gold).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), rule.getComponent().getClassName());
        // The rules link opens BrowserActivity on the static gold page under BASE_URL.
        assertEquals(ApiUrl.BASE_URL + "/static/golds/index.html", rule.getStringExtra("url"));
        click(gold, R.id.tv_gold_shop);
        assertEquals(GoldShopActivity.class.getName(), shadowOf(gold).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void waysToEarnGold() throws Exception {
        loginUser();
        final GetGoldsActivity get = start(GetGoldsActivity.class);
        // Three ways to earn and a single banner page load from the server.
        waitRows(get, 3);
        final Banner banner = (Banner) get.findViewById(R.id.banner);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager vp = (ViewPager) banner.getChildAt(0);
                return vp.getAdapter() != null && vp.getAdapter().getCount() == 1;
            }
        });
        click(get, R.id.tv_exchange_log);
        assertEquals(GoldsOrderActivity.class.getName(), shadowOf(get).getNextStartedActivity().getComponent().getClassName());
        // Opening the shop from here leaves this screen finishing, which is checked after both
        // taps.
        click(get, R.id.tv_gold_shop);
        assertEquals(GoldShopActivity.class.getName(), shadowOf(get).getNextStartedActivity().getComponent().getClassName());
        assertTrue(get.isFinishing());
    }

    @Test
    public void exchangeRecordDetail() throws Exception {
        loginUser();
        // One order of 2 items totalling 60, with state 4 and a 24-character id.
        api.store().list("gold.orders").add(new JSONObject().put("_id", "0123456789abcdef01234567").put("gid", G1)
                .put("uid", uid).put("title", "婴儿柔湿巾80抽").put("thumb", "t").put("image", "i").put("num", 2)
                .put("sid", "s001").put("seller", "天人孕育自营").put("amount", 60).put("uname", "王芳")
                .put("uphone", "13900000009").put("uaddr", "杭州文三路1号").put("express", "顺丰速运").put("exno", "SF1234567")
                .put("state", 4).put("ctime", 1700000000000L));
        GoldsOrderActivity orders = start(GoldsOrderActivity.class);
        waitRows(orders, 1);
        row(orders, 0).findViewById(R.id.rl_item).performClick();
        Intent in = shadowOf(orders).getNextStartedActivity();
        GoldsOrderInfoActivity info = start(GoldsOrderInfoActivity.class, in);
        // The unit price is the total over the count, 60 / 2 = 30. The order number shows the
        // first 10 characters of the id, and state 4 reads 已发货.
        assertEquals("30金币", text(info, R.id.tv_price));
        assertEquals("x2", text(info, R.id.tv_num));
        assertEquals("60金币", text(info, R.id.tv_total));
        assertEquals("SF1234567", text(info, R.id.tv_express_no));
        assertEquals("顺丰速运", text(info, R.id.tv_express));
        assertEquals("0123456789", text(info, R.id.tv_order_no));
        assertEquals("已发货", text(info, R.id.tv_state));
    }
}
