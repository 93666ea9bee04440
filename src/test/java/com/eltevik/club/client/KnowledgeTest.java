/*
 * Runs each knowledge feature from its start screen against the test server and checks both what
 * the screen shows and the intent it starts next. The features are day articles paged forward and
 * back, the time-ordered general-knowledge list, reading an article, encyclopedia categories and
 * entries, search history handed on to the result list, taboo lists and their verdicts, and weekly
 * recipes. clickMenu and openBaike help with the category row, which the screens fill at run time
 * from server data. Tests that seed the store take the store's lock first, and they refresh the
 * screen afterwards so the new rows are fetched.
 */
package com.eltevik.club.client;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevik.club.client.activity.BaikeActivity;
import com.eltevik.club.client.activity.BaikeListActivity;
import com.eltevik.club.client.activity.BaikeSearchActivity;
import com.eltevik.club.client.activity.BrowserActivity;
import com.eltevik.club.client.activity.HtmlCodeActivity;
import com.eltevik.club.client.activity.KnowledgeInfoActivity;
import com.eltevik.club.client.activity.KnowledgeListActivity;
import com.eltevik.club.client.activity.KnowledgeNousActivity;
import com.eltevik.club.client.activity.MumRecipeActivity;
import com.eltevik.club.client.activity.TabooActivity;
import com.eltevik.club.client.activity.TabooInfoActivity;
import com.eltevik.club.client.cons.ApiUrl;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Knowledge jobs, each run from its start screen against the API stand-in. */
public class KnowledgeTest extends KnowledgeTestBase {

    /**
     * Taps the first menu child whose text is exactly label. Every child of ll_menus is cast to
     * TextView, so any other view there would throw a ClassCastException.
     */
    static void clickMenu(Activity a, String label) {
        LinearLayout menus = (LinearLayout) a.findViewById(R.id.ll_menus);
        for (int i = 0; i < menus.getChildCount(); i++) {
            if (label.equals(((TextView) menus.getChildAt(i)).getText().toString())) {
                menus.getChildAt(i).performClick();
                return;
            }
        }
        // No child had the label, so the test fails here instead of going on with the wrong
        // category shown.
        throw new AssertionError("no menu " + label);
    }

    @Test
    public void dayArticlesPageForwardAndBack() {
        Intent in = new Intent(context(), KnowledgeListActivity.class).putExtra("title", "宝宝区")
                .putExtra("area", "baby").putExtra("cate", "born").putExtra("days", 5);
        KnowledgeListActivity a = start(KnowledgeListActivity.class, in);
        // A "days" extra of 5 makes the first page start at day 5, so it holds days 5 to 7.
        waitRows(a, 3);
        assertEquals("宝宝区", text(a, R.id.tv_title));
        assertEquals("[5:宝宝睡眠的规律, 6:宝宝哭闹的原因, 7:新生儿的大便颜色]", names(a).toString());
        // Refresh loads the earlier days and puts them in front: days 2 to 4 are added before 5 to
        // 7, giving six rows.
        a.onRefresh();
        waitRows(a, 6);
        assertEquals("2:新生儿黄疸怎么看", names(a).get(0));
        assertEquals("7:新生儿的大便颜色", names(a).get(5));

        row(a, 0).findViewById(R.id.rl_item).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(KnowledgeInfoActivity.class.getName(), next.getComponent().getClassName());
        // Row 0 is now the day-2 article, and its id is passed on to the detail screen.
        assertEquals("kbb02", next.getStringExtra("id"));
    }

    @Test
    public void nousPagesByTimeAndHidesEmptyLabelOnceDataComes() throws Exception {
        Intent in = new Intent(context(), KnowledgeNousActivity.class).putExtra("title", "常识区")
                .putExtra("area", "nous").putExtra("cate", "twins");
        KnowledgeNousActivity a = start(KnowledgeNousActivity.class, in);
        assertEquals("常识区", text(a, R.id.tv_title));
        // The "twins" category starts with no rows, so the empty label shows before any data is
        // seeded.
        waitVisible(a, R.id.tv_empty);
        synchronized (api.store()) {
            List<JSONObject> all = api.store().seedList("knowledge", "knowledges");
            for (int i = 1; i <= 12; i++) {
                // Each seeded item has ctime one second later than the one before, so item 12 is
                // the newest.
                all.add(new JSONObject().put("_id", "tw" + i).put("area", "nous").put("cate", "twins")
                        .put("days", 0).put("title", "双胎常识" + i).put("thumb", "").put("intro", "")
                        .put("detail", "").put("ctime", 1600000000000L + i * 1000L));
            }
        }
        // The screen does not watch the store, so a refresh is needed to fetch the seeded rows.
        a.onRefresh();
        waitRows(a, 10);
        assertEquals(View.GONE, a.findViewById(R.id.tv_empty).getVisibility());
        // The first page holds 10 rows, newest first, so item 12 leads; the days of 0 give the
        // "0:" prefix.
        assertEquals("0:双胎常识12", names(a).get(0));
        a.onLoadMore();
        waitRows(a, 12);
        // Load-more adds the two oldest items, which leaves item 1 last at row 11.
        assertEquals("0:双胎常识1", names(a).get(11));
    }

    @Test
    public void readArticle() {
        KnowledgeInfoActivity a = start(KnowledgeInfoActivity.class,
                new Intent(context(), KnowledgeInfoActivity.class).putExtra("id", "kmb03"));
        final WebView wv = (WebView) a.findViewById(R.id.wv_helper);
        // The body reaches the WebView only after the request returns, so the test waits until
        // loadData has been called.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(wv).getLastLoadData() != null;
            }
        });
        assertEquals("产后如何开奶", text(a, R.id.tv_title));
        assertTrue(shadowOf(wv).getLastLoadData().data.contains("按需喂养"));
    }

    /** The encyclopedia, logged in, with its first page and its category menus shown. */
    private BaikeActivity openBaike() throws Exception {
        // The encyclopedia is opened as a logged-in user.
        loginUser();
        BaikeActivity a = start(BaikeActivity.class);
        waitRows(a, 7);
        final LinearLayout menus = (LinearLayout) a.findViewById(R.id.ll_menus);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The category menus are built separately from the first page of rows, so the test
                // waits for all five menu items too.
                return menus.getChildCount() == 5;
            }
        });
        return a;
    }

    @Test
    public void baikeShowsTheLastTappedCategoryOnly() throws Exception {
        BaikeActivity a = openBaike();
        // a second tap before the first category's list has come
        clickMenu(a, "分娩");
        // The second tap comes before the first category's reply. The list must end up showing the
        // second category, whichever reply comes last.
        clickMenu(a, "孕前准备");
        waitForRequests();
        assertEquals("[孕前检查, 叶酸]", names(a).toString());
    }

    @Test
    public void baikeByCategoryAndOpenEntry() throws Exception {
        BaikeActivity a = openBaike();
        LinearLayout menus = (LinearLayout) a.findViewById(R.id.ll_menus);
        // Index 0 is the "全部" entry, which the screen puts before the categories.
        assertEquals("全部", ((TextView) menus.getChildAt(0)).getText().toString());
        clickMenu(a, "分娩");
        waitRows(a, 2);
        assertEquals("[剖腹产, 顺产]", names(a).toString());
        // The tapped category, the fourth child, is drawn in the highlight colour 0xFFF264AB.
        assertEquals(0xFFF264AB, ((TextView) menus.getChildAt(3)).getCurrentTextColor());

        row(a, 1).findViewById(R.id.rl_item).performClick();
        // The entry screen starts only after a request returns, so this waits for it instead of
        // reading the intent at once.
        Intent next = waitForStarted(a);
        assertEquals(HtmlCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("顺产", next.getStringExtra("title"));
        assertTrue(next.getStringExtra("html").contains("顺产恢复快"));

        click(a, R.id.tv_search);
        assertEquals(BaikeSearchActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchKeepsHistoryAndFindsEntries() throws Exception {
        BaikeSearchActivity a = start(BaikeSearchActivity.class);
        waitVisible(a, R.id.tv_hot1);
        assertEquals("叶酸", text(a, R.id.tv_hot1));
        // A fresh install has no search history, so the first history row is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tv_word1).getVisibility());

        type(a, R.id.edt_word, "产");
        ((TextView) a.findViewById(R.id.edt_word)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BaikeListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("产", next.getStringExtra("word"));
        // The history row shows the new word right after the search, before the result list is
        // opened.
        assertEquals("产", text(a, R.id.tv_word1));

        BaikeListActivity list = start(BaikeListActivity.class, next);
        waitRows(list, 2);
        assertEquals("搜索 产 的结果", text(list, R.id.tv_title));
        assertEquals("[剖腹产, 顺产]", names(list).toString());
        // The search is counted only once the result list runs, not by the search screen itself.
        assertEquals(1, hotCount("产"));

        BaikeSearchActivity again = start(BaikeSearchActivity.class);
        // A new search screen reads the saved history back from HotWordDao.
        assertEquals("产", text(again, R.id.tv_word1));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_word1).getVisibility());
    }

    @Test
    public void tabooEatMenuAndDetail() throws Exception {
        Intent in = new Intent(context(), TabooActivity.class).putExtra("title", "能不能吃").putExtra("cate", "eat");
        TabooActivity a = start(TabooActivity.class, in);
        // The "eat" list shows four rows for all categories; the menu then narrows it to two.
        waitRows(a, 4);
        assertEquals("能不能吃", text(a, R.id.tv_title));
        clickMenu(a, "饮品");
        waitRows(a, 2);
        assertEquals("[牛奶, 咖啡]", names(a).toString());
        View row = row(a, 0);
        assertEquals("补钙好选择", text(row, R.id.tv_intro));
        // Index 0 of getCompoundDrawables is the left drawable; the row must have an icon there.
        assertNotNull(((TextView) row.findViewById(R.id.tv_yunqi)).getCompoundDrawables()[0]);

        row.findViewById(R.id.rl_item).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("牛奶", next.getStringExtra("title"));
        // The detail URL is BASE_URL plus the taboo page path, followed by the item's id.
        assertEquals(ApiUrl.BASE_URL + "/client/taboo/html/info/te04", next.getStringExtra("url"));
    }

    @Test
    public void tabooInfoScreenShowsVerdicts() {
        Intent in = new Intent(context(), TabooInfoActivity.class).putExtra("title", "染发")
                .putExtra("tid", "td06").putExtra("type", "do");
        final TabooInfoActivity a = start(TabooInfoActivity.class, in);
        // The verdicts are filled in after the request returns, so the test waits for the
        // right-hand verdict text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.tv_right_yunqi).length() > 0;
            }
        });
        assertEquals("染发剂含化学成分", text(a, R.id.tv_intro));
        assertEquals("不能做", text(a, R.id.tv_right_yunqi));
        // The "不能做" verdict is drawn in pure red, 0xFFFF0000.
        assertEquals(0xFFFF0000, ((TextView) a.findViewById(R.id.tv_right_yunqi)).getCurrentTextColor());
        assertEquals("请慎做", text(a, R.id.tv_right_buru));
        assertEquals("哺乳期请慎染", text(a, R.id.tv_buru));
    }

    @Test
    public void recipesByWeekAndOpenRecipe() {
        // Starts with today set to 3; the first page holds the recipes for days 5, 9 and 12.
        MumRecipeActivity a = start(MumRecipeActivity.class,
                new Intent(context(), MumRecipeActivity.class).putExtra("today", 3));
        waitRows(a, 3);
        assertEquals("[5:清蒸鲈鱼, 9:鸡蛋菠菜饼, 12:山药排骨汤]", names(a).toString());
        a.onLoadMore();
        waitRows(a, 4);
        View row = row(a, 1);
        assertEquals("孕1周", text(row, R.id.tv_week));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_week).getVisibility());
        // Row 1 is the day-9 recipe, shown as week 1 plus 2 days (9 = 7 × 1 + 2).
        assertEquals("+2天", text(row, R.id.tv_day));

        row.findViewById(R.id.ll_item).performClick();
        // The recipe screen starts only after the recipe's html has been fetched, so the test
        // waits for it.
        Intent next = waitForStarted(a);
        assertEquals(HtmlCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("鸡蛋菠菜饼", next.getStringExtra("title"));
        assertTrue(next.getStringExtra("html").contains("鸡蛋菠菜饼"));
    }
}
