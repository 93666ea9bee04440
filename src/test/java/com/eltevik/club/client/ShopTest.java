/*
 * Drives the shop list screens through Robolectric against the stub API that ApiTestBase starts.
 * Each test logs in, launches a list screen, waits for its requests to settle and reads the
 * adapter's data back as plain strings. All the list screens here share the static helpers. titles
 * turns adapter items into strings, pickMenu changes the category filter through its popup, and
 * tapCell maps a flat product index onto the two-column grid and returns the Intent the tap
 * started. addProducts grows the store's seed list so that a screen has a second page to ask for,
 * and the late-page test calls it before starting each such screen.
 */
package com.eltevik.club.client;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.eltevik.club.client.activity.CommentProductActivity;
import com.eltevik.club.client.activity.MonthMealActivity;
import com.eltevik.club.client.activity.OrderConfirmActivity;
import com.eltevik.club.client.activity.PeiCanActivity;
import com.eltevik.club.client.activity.ProductActivity;
import com.eltevik.club.client.activity.ProductInfoActivity;
import com.eltevik.club.client.activity.ShopActivity;
import com.eltevik.club.client.activity.TiZhiActivity;
import com.eltevik.club.client.entity.Comment;
import com.eltevik.club.client.entity.Product;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.utils.TiZhiUtil;
import com.eltevik.club.client.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop jobs: browse and filter products, open one, read its reviews. */
public class ShopTest extends ApiTestBase {


    /**
     * Reads the adapter's current items as strings. A Product gives its title and any other item
     * is cast to Comment and gives its content, so one helper serves both the product grids and
     * the review list. An item of any third type would throw ClassCastException.
     */
    static List<String> titles(Activity a) {
        List<String> out = new ArrayList<>();
        for (Object o : adapter(a).getDatas()) {
            out.add(o instanceof Product ? ((Product) o).getTitle() : ((Comment) o).getContent());
        }
        return out;
    }

    /**
     * Waits until the item strings equal expected exactly, in the same order and with the same
     * count, so a leftover item or a shuffled order keeps the wait going. The Callable calls
     * titles again on each check rather than comparing one snapshot.
     */
    static void waitForTitles(final Activity a, final String... expected) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(a).equals(Arrays.asList(expected));
            }
        });
    }

    /** Opens the category menu of the screen and taps one of its entries. */
    static void pickMenu(Activity a, String item) {
        // The popup is taken as the latest one the application shadow has seen, so this lookup
        // must follow the tap that opened it. Its entry is found by a tag equal to the entry's
        // label.
        a.findViewById(R.id.tv_cate).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewWithTag(item).performClick();
    }

    /** Taps the product cell at index i of the two-per-row grid. */
    static Intent tapCell(Activity a, int i) {
        // Two products share a row: index i sits in row i / 2, on the left when i is even and on
        // the right when it is odd. So i = 1 is row 0 right and i = 2 is row 1 left.
        // getNextStartedActivity gives null when the tap started nothing.
        row(a, i / 2).findViewById(i % 2 == 0 ? R.id.ll_left : R.id.ll_right).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** n more products of group (their cate too), tagged tags, older than the seed's. */
    void addProducts(String group, String tags, int n) throws Exception {
        // Products are added straight into the list the store hands back, and the tests rely on
        // them showing up in the screen's next request.
        List<JSONObject> products = api.store().seedList("shop", "products");
        for (int k = 0; k < n; k++) {
            // Each copy goes through toString and back, so the seed's first product stays
            // untouched. The copy gets its own id, a title of group plus index (group0, group1,
            // ...), and the given group, cate and tags. ctime drops by k, so each later copy is
            // one millisecond older than the one before.
            products.add(new JSONObject(products.get(0).toString()).put("_id", "more" + group + k)
                    .put("title", group + k).put("group", group).put("cate", group).put("tags", tags)
                    .put("ctime", 1600000000000L - k));
        }
    }

    /** Asks for the next page, picks item in the menu before that page comes, and lets both replies arrive. */
    static void pickMenuWhileLoadingMore(Activity a, String item) {
        ((XListView.IXListViewListener) a).onLoadMore();
        // The menu pick is made before any waiting, so the old filter's next-page request is still
        // out when the new filter's request goes. waitForRequests then lets both replies land in
        // whatever order they come.
        pickMenu(a, item);
        waitForRequests();
    }

    @Test
    public void browseSearchFilterAndPageShopProducts() throws Exception {
        // The first page brings 10 products, and the adapter counts grid rows of two, so 10 items
        // give a count of 5.
        loginUser();
        final ShopActivity shop = start(ShopActivity.class);
        waitRows(shop, 10);
        assertEquals("全部分类", text(shop, R.id.tv_cate));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.tv_cate).getVisibility());
        assertEquals(5, adapter(shop).getCount());
        View row = row(shop, 0);
        assertEquals("产后收腹带（透气款）", text(row, R.id.tv_left_title));
        assertEquals("¥128.0", text(row, R.id.tv_left_price));
        assertEquals("10人购买", text(row, R.id.tv_left_sale));

        // The next page brings the item count to 12.
        shop.onLoadMore();
        waitRows(shop, 12);

        type(shop, R.id.edt_title, "收腹");
        ((TextView) shop.findViewById(R.id.edt_title)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForTitles(shop, "产后收腹带（透气款）");

        // The keyword is cleared before the category pick, so the three products asserted next are
        // the whole category and not a keyword match.
        type(shop, R.id.edt_title, "");
        pickMenu(shop, "待产包");
        waitForTitles(shop, "待产包妈妈全套", "新生儿礼盒", "防溢乳垫100片");
        assertEquals("待产包", text(shop, R.id.tv_cate));

        // Cell 1 is the right half of row 0, the second product of the filtered list. Price and
        // freight extras are integers in hundredths, as the product page test shows with 880000
        // displayed as ¥8800.0.
        Intent open = tapCell(shop, 1);
        assertEquals(ProductInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("shop05", open.getStringExtra("pid"));
        assertEquals("待产包", open.getStringExtra("group"));
        assertEquals(18800, open.getIntExtra("price", 0));
        assertEquals(1200, open.getIntExtra("freight", 0));
        assertEquals(5, open.getIntExtra("star", 0));
        assertEquals("13900000002", open.getStringExtra("sphone"));
        // The shop grid hands the product page the thumbnail image rather than the full-size one.
        assertTrue(open.getStringExtra("image").endsWith("-thumb"));

        // A search with no match must empty the adapter and show the empty-data view rather than
        // keep the previous category's rows.
        type(shop, R.id.edt_title, "没有这种商品");
        ((TextView) shop.findViewById(R.id.edt_title)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitVisible(shop, R.id.tv_empty_data);
        assertEquals(0, adapter(shop).getCount());
    }

    @Test
    public void shopLoadsNothingWhenCategoriesFail() throws Exception {
        loginUser();
        // Stopping the stub before the screen starts makes its category request fail. The screen
        // then shows the load-error toast, loads no products and hides the category selector.
        api.stop();
        ShopActivity shop = start(ShopActivity.class);
        waitForToast(PubUtil.ERR_GET_DATA);
        assertEquals(0, adapter(shop).getCount());
        assertEquals(View.GONE, shop.findViewById(R.id.tv_cate).getVisibility());
    }

    @Test
    public void browseProductGroupByCategory() throws Exception {
        loginUser();
        // ProductActivity takes its title, group and menu entries from the launching Intent. The
        // first cates entry is the one that applies no category filter.
        Intent i = new Intent(context(), ProductActivity.class);
        i.putExtra("title", "产后修复");
        i.putExtra("group", "产后修复");
        i.putExtra("cates", new String[]{"全部分类", "收腹带", "修复营养"});
        ProductActivity list = start(ProductActivity.class, i);
        assertEquals("产后修复", text(list, R.id.tv_title));
        waitForTitles(list, "产后收腹带（透气款）", "产后修复营养粉", "骨盆矫正带", "产后调理红糖姜茶");
        pickMenu(list, "修复营养");
        waitForTitles(list, "产后修复营养粉", "产后调理红糖姜茶");
        pickMenu(list, "全部分类");
        // Picking the unfiltered entry again brings all four group products back.
        waitRows(list, 4);
        // Index 2 is the left cell of the second row, the third product of the group.
        Intent open = tapCell(list, 2);
        assertEquals("shop03", open.getStringExtra("pid"));
        assertEquals(1000, open.getIntExtra("freight", 0));
    }

    @Test
    public void browseMonthMealsByConstitution() throws Exception {
        loginUser();
        Intent i = new Intent(context(), MonthMealActivity.class);
        // The tizhi extra preselects both the filter and the header line, so only the matching
        // meals load at first.
        i.putExtra("tizhi", "阳虚体质");
        i.putExtra("cates", TiZhiUtil.TIZHI_ARRAY);
        MonthMealActivity meals = start(MonthMealActivity.class, i);
        assertEquals("月子餐", text(meals, R.id.tv_title));
        assertEquals("您的体质：阳虚体质", text(meals, R.id.tv_tizhi));
        assertEquals("阳虚体质", text(meals, R.id.tv_cate));
        waitForTitles(meals, "温补月子餐（30天）", "月子汤品（7天）");
        pickMenu(meals, "阴虚体质");
        waitForTitles(meals, "滋阴月子餐（30天）");
        pickMenu(meals, "全部体质");
        waitRows(meals, 3);
        // Month-meal cells open the product page without a group extra and with the full image
        // address, unlike the shop grid's thumbnail.
        Intent open = tapCell(meals, 0);
        assertEquals("shop07", open.getStringExtra("pid"));
        assertFalse(open.hasExtra("group"));
        assertEquals("http://header.momcare.example/shop-sp07", open.getStringExtra("image"));
    }

    @Test
    public void monthMealConstitutionTestRefreshesHeader() throws Exception {
        loginUser();
        Intent i = new Intent(context(), MonthMealActivity.class);
        // With no tizhi extra and nothing stored, the header invites the user to take the test.
        i.putExtra("cateLabel", "全部体质");
        i.putExtra("cates", TiZhiUtil.TIZHI_ARRAY);
        MonthMealActivity meals = start(MonthMealActivity.class, i);
        assertEquals("您的体质：暂无数据，点击测试", text(meals, R.id.tv_tizhi));
        meals.findViewById(R.id.tv_tizhi).performClick();
        ShadowActivity.IntentForResult test = shadowOf(meals).getNextStartedActivityForResult();
        assertEquals(TiZhiActivity.class.getName(), test.intent.getComponent().getClassName());
        // The preference is written before the result is delivered because the header is read back
        // right after delivery and must show the stored value. The empty result Intent carries no
        // answer.
        PrefUtil.putString("tizhi", "气虚体质", context());
        shadowOf(meals).receiveResult(test.intent, Activity.RESULT_OK, new Intent());
        assertEquals("体质自测(测试结果：气虚体质)", text(meals, R.id.tv_tizhi));
    }

    @Test
    public void monthMealListFollowsTheConstitutionTest() throws Exception {
        loginUser();
        Intent i = new Intent(context(), MonthMealActivity.class).putExtra("cates", TiZhiUtil.TIZHI_ARRAY);
        MonthMealActivity meals = start(MonthMealActivity.class, i);
        waitRows(meals, 3);
        // back from the test page without taking the test: the list keeps every constitution
        meals.findViewById(R.id.tv_tizhi).performClick();
        ShadowActivity.IntentForResult open = shadowOf(meals).getNextStartedActivityForResult();
        shadowOf(meals).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result changes no filter, so after the refresh the list still holds all 3
        // meals.
        meals.onRefresh();
        waitForRequests();
        assertEquals(3, adapter(meals).getDatas().size());
        // the test taken there (TiZhiTestActivity saves its answer, then returns it): the list shows that constitution
        meals.findViewById(R.id.tv_tizhi).performClick();
        open = shadowOf(meals).getNextStartedActivityForResult();
        // The real TiZhiActivity is started from the captured Intent, so its own result code and
        // result Intent, not hand-made ones, reach the month-meal screen.
        TiZhiActivity tizhi = start(TiZhiActivity.class, open.intent);
        click(tizhi, R.id.btn_tizhi);
        ShadowActivity.IntentForResult test = shadowOf(tizhi).getNextStartedActivityForResult();
        PrefUtil.putString("tizhi", "阴虚体质", context());
        // The inner test screen's reply is simulated after its stored preference is written, with
        // the code and result extra the constitution screen reads.
        shadowOf(tizhi).receiveResult(test.intent, 200, new Intent().putExtra("result", "阴虚体质"));
        click(tizhi, R.id.btn_return);
        // Forwarding the code and Intent that TiZhiActivity set on return makes the list reload
        // for that constitution and the menu label switch to it.
        shadowOf(meals).receiveResult(open.intent, shadowOf(tizhi).getResultCode(), shadowOf(tizhi).getResultIntent());
        waitForTitles(meals, "滋阴月子餐（30天）");
        assertEquals("阴虚体质", text(meals, R.id.tv_cate));
    }

    @Test
    public void lateNextPageOfTheOldFilterIsDropped() throws Exception {
        loginUser();
        // The same race runs on four screens, and each needs a second page to race against. The
        // seed is grown before each of the last three, and every added product fits the screen's
        // starting filter but not the one picked. An old page that leaked through would therefore
        // show up as extra titles.
        ShopActivity shop = start(ShopActivity.class);
        waitRows(shop, 10);
        pickMenuWhileLoadingMore(shop, "待产包");
        // Only the picked category remains, because the page asked for under the old filter was
        // dropped when it arrived.
        assertEquals(Arrays.asList("待产包妈妈全套", "新生儿礼盒", "防溢乳垫100片"), titles(shop));

        // Eight more group products with empty tags give the group list a second page, and none of
        // its items carry the filter picked next.
        addProducts("产后修复", "", 8);
        Intent i = new Intent(context(), ProductActivity.class).putExtra("group", "产后修复")
                .putExtra("cates", new String[]{"全部分类", "收腹带", "修复营养"});
        ProductActivity list = start(ProductActivity.class, i);
        waitRows(list, 10);
        pickMenuWhileLoadingMore(list, "收腹带");
        assertEquals(Arrays.asList("产后收腹带（透气款）", "骨盆矫正带"), titles(list));

        // Ten products tagged with a constitution other than the one picked next fill out a second
        // page.
        addProducts("有机营养配餐", "气虚体质", 10);
        PeiCanActivity plans = start(PeiCanActivity.class,
                new Intent(context(), PeiCanActivity.class).putExtra("cates", TiZhiUtil.TIZHI_ARRAY));
        waitRows(plans, 10);
        pickMenuWhileLoadingMore(plans, "阴虚体质");
        assertEquals(Arrays.asList("有机杂粮礼包"), titles(plans));

        // The same padding for the month-meal list, tagged with a constitution other than the one
        // picked next.
        addProducts("月子餐", "阳虚体质", 10);
        MonthMealActivity meals = start(MonthMealActivity.class,
                new Intent(context(), MonthMealActivity.class).putExtra("cates", TiZhiUtil.TIZHI_ARRAY));
        waitRows(meals, 10);
        pickMenuWhileLoadingMore(meals, "阴虚体质");
        assertEquals(Arrays.asList("滋阴月子餐（30天）"), titles(meals));
    }

    @Test
    public void browseNutritionMealPlansByConstitution() throws Exception {
        // The constitution is set on the object loginUser returns, and the header later shows it
        // without any preference being written.
        loginUser().put("tizhi", "平和体质");
        Intent i = new Intent(context(), PeiCanActivity.class);
        i.putExtra("cates", TiZhiUtil.TIZHI_ARRAY);
        final PeiCanActivity plans = start(PeiCanActivity.class, i);
        assertEquals("有机营养配餐", text(plans, R.id.tv_title));
        assertEquals("全部体质", text(plans, R.id.tv_cate));
        waitForTitles(plans, "有机蔬菜配餐（周卡）", "有机杂粮礼包");
        pickMenu(plans, "气虚体质");
        waitForTitles(plans, "有机蔬菜配餐（周卡）");
        // Meal-plan cells pass their group but no freight extra.
        Intent open = tapCell(plans, 0);
        assertEquals("有机营养配餐", open.getStringExtra("group"));
        assertFalse(open.hasExtra("freight"));

        plans.findViewById(R.id.tv_tizhi).performClick();
        ShadowActivity.IntentForResult test = shadowOf(plans).getNextStartedActivityForResult();
        assertEquals(TiZhiActivity.class.getName(), test.intent.getComponent().getClassName());
        // The empty result Intent and the absent preference leave the header to come from the user
        // set at login. The header text is therefore awaited rather than read at once.
        shadowOf(plans).receiveResult(test.intent, Activity.RESULT_OK, new Intent());
        waitText(plans, R.id.tv_tizhi, "体质自测(测试结果：平和体质)");
    }

    @Test
    public void openProductReadReviewsAndBuy() throws Exception {
        loginUser();
        Intent i = new Intent(context(), ProductInfoActivity.class);
        i.putExtra("pid", "shop07");
        i.putExtra("title", "温补月子餐（30天）");
        // Prices are integers in hundredths, so 880000 is shown as ¥8800.0.
        i.putExtra("price", 880000);
        i.putExtra("image", "http://header.momcare.example/shop-sp07");
        i.putExtra("sphone", "13900000003");
        ProductInfoActivity info = start(ProductInfoActivity.class, i);
        assertEquals("¥8800.0", text(info, R.id.tv_price));
        // Seller, freight and sales count come from the product request, so the seller text is
        // awaited before the others are read. No freight extra was passed, and the loaded freight
        // shows as 包邮.
        waitText(info, R.id.tv_seller, "月子膳房");
        assertEquals("包邮", text(info, R.id.tv_freight));
        assertEquals("28人购买", text(info, R.id.tv_sale));

        // The buy Intent carries the group from the loaded product, which the launching Intent
        // never had, and a freight of exactly 0. The default of -1 would show if the extra were
        // absent.
        click(info, R.id.tv_buy);
        Intent buy = shadowOf(info).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("月子餐", buy.getStringExtra("group"));
        assertEquals(880000, buy.getIntExtra("price", 0));
        assertEquals(0, buy.getIntExtra("freight", -1));

        click(info, R.id.tv_comment);
        Intent reviews = shadowOf(info).getNextStartedActivity();
        assertEquals(CommentProductActivity.class.getName(), reviews.getComponent().getClassName());
        // This product has no reviews, so the review screen ends on its empty view.
        waitVisible(start(CommentProductActivity.class, reviews), R.id.tv_empty_data);

        // A product that has reviews lists them in the asserted order, each read through its
        // Comment content by titles.
        Intent first = new Intent(context(), CommentProductActivity.class).putExtra("pid", "shop01");
        CommentProductActivity list = start(CommentProductActivity.class, first);
        waitForTitles(list, "很透气，夏天也能戴。", "尺码偏小，建议买大一号。");
    }
}
