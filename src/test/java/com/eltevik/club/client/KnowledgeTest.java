package com.eltevik.club.client;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevik.club.client.activity.BaikeActivity;
import com.eltevik.club.client.activity.BaikeListActivity;
import com.eltevik.club.client.activity.BaikeSearchActivity;
import com.eltevik.club.client.activity.BrowserActivity;
import com.eltevik.club.client.activity.CluberHtmlActivity;
import com.eltevik.club.client.activity.HtmlCodeActivity;
import com.eltevik.club.client.activity.KnowledgeInfoActivity;
import com.eltevik.club.client.activity.KnowledgeListActivity;
import com.eltevik.club.client.activity.KnowledgeNousActivity;
import com.eltevik.club.client.activity.MumRecipeActivity;
import com.eltevik.club.client.activity.RoseSignActivity;
import com.eltevik.club.client.activity.TabooActivity;
import com.eltevik.club.client.activity.TabooInfoActivity;
import com.eltevik.club.client.cons.ApiUrl;
import com.eltevik.club.client.entity.Baike;
import com.eltevik.club.client.entity.Knowledge;
import com.eltevik.club.client.entity.Recipe;
import com.eltevik.club.client.entity.Taboo;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Knowledge jobs, each run from its start screen against the API stand-in. */
public class KnowledgeTest extends ApiTestBase {


    static List<String> names(Activity a) {
        List<String> out = new ArrayList<>();
        for (Object o : adapter(a).getDatas()) {
            if (o instanceof Knowledge) {
                out.add(((Knowledge) o).getDays() + ":" + ((Knowledge) o).getTitle());
            } else if (o instanceof Baike) {
                out.add(((Baike) o).getTitle());
            } else if (o instanceof Taboo) {
                out.add(((Taboo) o).getItem());
            } else {
                out.add(((Recipe) o).getDays() + ":" + ((Recipe) o).getName());
            }
        }
        return out;
    }

    static void waitRows(final Activity a, final int n) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter(a).getCount() == n;
            }
        });
    }

    /** Inflates row i as the list does and clicks the view with the given id. */
    static void clickRow(Activity a, int i, int id) {
        ListView lv = (ListView) a.findViewById(R.id.lv_data_widget);
        adapter(a).getView(i, null, lv).findViewById(id).performClick();
    }

    static void clickMenu(Activity a, String label) {
        LinearLayout menus = (LinearLayout) a.findViewById(R.id.ll_menus);
        for (int i = 0; i < menus.getChildCount(); i++) {
            if (label.equals(((TextView) menus.getChildAt(i)).getText().toString())) {
                menus.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu " + label);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dayArticlesPageForwardAndBack() {
        Intent in = new Intent(context(), KnowledgeListActivity.class).putExtra("title", "宝宝区")
                .putExtra("area", "baby").putExtra("cate", "born").putExtra("days", 5);
        KnowledgeListActivity a = start(KnowledgeListActivity.class, in);
        waitRows(a, 3);
        assertEquals("宝宝区", text(a, R.id.tv_title));
        assertEquals("[5:宝宝睡眠的规律, 6:宝宝哭闹的原因, 7:新生儿的大便颜色]", names(a).toString());
        a.onRefresh();
        waitRows(a, 6);
        assertEquals("2:新生儿黄疸怎么看", names(a).get(0));
        assertEquals("7:新生儿的大便颜色", names(a).get(5));

        clickRow(a, 0, R.id.rl_item);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(KnowledgeInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("kbb02", next.getStringExtra("id"));
    }

    @Test
    public void nousArticlesNewestFirst() {
        Intent in = new Intent(context(), KnowledgeNousActivity.class).putExtra("title", "常识区")
                .putExtra("area", "nous").putExtra("cate", "born");
        KnowledgeNousActivity a = start(KnowledgeNousActivity.class, in);
        waitRows(a, 3);
        assertEquals("常识区", text(a, R.id.tv_title));
        assertEquals("0:如何给宝宝拍嗝", names(a).get(0));
        assertEquals(View.GONE, a.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void readArticle() {
        KnowledgeInfoActivity a = start(KnowledgeInfoActivity.class,
                new Intent(context(), KnowledgeInfoActivity.class).putExtra("id", "kmb03"));
        final WebView wv = (WebView) a.findViewById(R.id.wv_helper);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(wv).getLastLoadData() != null;
            }
        });
        assertEquals("产后如何开奶", text(a, R.id.tv_title));
        assertTrue(shadowOf(wv).getLastLoadData().data.contains("按需喂养"));
    }

    @Test
    public void baikeByCategoryAndOpenEntry() throws Exception {
        loginUser();
        BaikeActivity a = start(BaikeActivity.class);
        waitRows(a, 7);
        final LinearLayout menus = (LinearLayout) a.findViewById(R.id.ll_menus);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menus.getChildCount() == 5;
            }
        });
        assertEquals("全部", ((TextView) menus.getChildAt(0)).getText().toString());
        clickMenu(a, "分娩");
        waitRows(a, 2);
        assertEquals("[剖腹产, 顺产]", names(a).toString());
        assertEquals(0xFFF264AB, ((TextView) menus.getChildAt(3)).getCurrentTextColor());

        clickRow(a, 1, R.id.rl_item);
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
        assertEquals(View.GONE, a.findViewById(R.id.tv_word1).getVisibility());

        type(a, R.id.edt_word, "产");
        ((TextView) a.findViewById(R.id.edt_word)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BaikeListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("产", next.getStringExtra("word"));
        assertEquals("产", text(a, R.id.tv_word1));

        BaikeListActivity list = start(BaikeListActivity.class, next);
        waitRows(list, 2);
        assertEquals("搜索 产 的结果", text(list, R.id.tv_title));
        assertEquals("[剖腹产, 顺产]", names(list).toString());
        assertEquals(1, KnowledgeRulesTest.hotCount(api, "产"));

        BaikeSearchActivity again = start(BaikeSearchActivity.class);
        assertEquals("产", text(again, R.id.tv_word1));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_word1).getVisibility());
    }

    @Test
    public void tabooEatMenuAndDetail() throws Exception {
        Intent in = new Intent(context(), TabooActivity.class).putExtra("title", "能不能吃").putExtra("cate", "eat");
        TabooActivity a = start(TabooActivity.class, in);
        waitRows(a, 4);
        assertEquals("能不能吃", text(a, R.id.tv_title));
        clickMenu(a, "饮品");
        waitRows(a, 2);
        assertEquals("[牛奶, 咖啡]", names(a).toString());
        ListView lv = (ListView) a.findViewById(R.id.lv_data_widget);
        View row = adapter(a).getView(0, null, lv);
        assertEquals("补钙好选择", ((TextView) row.findViewById(R.id.tv_intro)).getText().toString());
        assertNotNull(((TextView) row.findViewById(R.id.tv_yunqi)).getCompoundDrawables()[0]);

        row.findViewById(R.id.rl_item).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("牛奶", next.getStringExtra("title"));
        HttpURLConnection c = (HttpURLConnection) new URL(next.getStringExtra("url")).openConnection();
        assertTrue(c.getContentType().startsWith("text/html"));
        assertTrue(read(c.getInputStream()).contains("每天两杯"));
    }

    @Test
    public void tabooInfoScreenShowsVerdicts() {
        Intent in = new Intent(context(), TabooInfoActivity.class).putExtra("title", "染发")
                .putExtra("tid", "td06").putExtra("type", "do");
        final TabooInfoActivity a = start(TabooInfoActivity.class, in);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.tv_right_yunqi).length() > 0;
            }
        });
        assertEquals("染发剂含化学成分", text(a, R.id.tv_intro));
        assertEquals("不能做", text(a, R.id.tv_right_yunqi));
        assertEquals(0xFFFF0000, ((TextView) a.findViewById(R.id.tv_right_yunqi)).getCurrentTextColor());
        assertEquals("请慎做", text(a, R.id.tv_right_buru));
        assertEquals("哺乳期请慎染", text(a, R.id.tv_buru));
    }

    @Test
    public void recipesByWeekAndOpenRecipe() {
        MumRecipeActivity a = start(MumRecipeActivity.class,
                new Intent(context(), MumRecipeActivity.class).putExtra("today", 3));
        waitRows(a, 3);
        assertEquals("[5:清蒸鲈鱼, 9:鸡蛋菠菜饼, 12:山药排骨汤]", names(a).toString());
        a.onLoadMore();
        waitRows(a, 4);
        ListView lv = (ListView) a.findViewById(R.id.lv_data_widget);
        View row = adapter(a).getView(1, null, lv);
        assertEquals("孕1周", ((TextView) row.findViewById(R.id.tv_week)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_week).getVisibility());
        assertEquals("+2天", ((TextView) row.findViewById(R.id.tv_day)).getText().toString());

        row.findViewById(R.id.ll_item).performClick();
        Intent next = waitForStarted(a);
        assertEquals(HtmlCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("鸡蛋菠菜饼", next.getStringExtra("title"));
        assertTrue(next.getStringExtra("html").contains("鸡蛋菠菜饼"));
    }

    @Test
    public void clubRosePageWithSignButton() {
        String cid = "a16eacbde6d74070a0c8cf546042d067";
        Intent in = new Intent(context(), CluberHtmlActivity.class).putExtra("title", "玫瑰女人")
                .putExtra("url", ApiUrl.BASE_URL + "/client/cluber/rose/" + cid)
                .putExtra("cid", cid).putExtra("cname", "玫瑰母婴会所").putExtra("button", true);
        CluberHtmlActivity a = start(CluberHtmlActivity.class, in);
        final WebView wv = (WebView) a.findViewById(R.id.wv_helper);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(wv).getLastLoadData() != null;
            }
        });
        assertTrue(shadowOf(wv).getLastLoadData().data.contains("产后形体与心理恢复课程"));
        assertEquals("玫瑰女人", text(a, R.id.tv_title));
        click(a, R.id.tv_sign);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RoseSignActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(cid, next.getStringExtra("cid"));
        assertEquals("玫瑰母婴会所", next.getStringExtra("cname"));
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
