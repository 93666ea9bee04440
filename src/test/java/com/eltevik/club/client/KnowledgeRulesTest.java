/*
 * Checks the rules under the knowledge screens: the device-local search history in HotWordDao, how
 * the search screen treats blank and repeated words, how often the server counts a hot word, what
 * happens when load-more fires before the first page, forward paging to the last day, empty labels
 * and error toasts. Each test starts a screen with the same intent extras the app passes, then
 * waits for toasts, rows or visibility. It reads results from the adapter, from the next started
 * intent, and from the server's store through hotCount. Locking api.store() holds back the
 * server's replies, so the tests can fix the order in which requests and replies happen.
 */
package com.eltevik.club.client;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.eltevik.club.client.activity.BaikeListActivity;
import com.eltevik.club.client.activity.BaikeSearchActivity;
import com.eltevik.club.client.activity.CluberHtmlActivity;
import com.eltevik.club.client.activity.KnowledgeInfoActivity;
import com.eltevik.club.client.activity.KnowledgeListActivity;
import com.eltevik.club.client.activity.KnowledgeNousActivity;
import com.eltevik.club.client.activity.TabooActivity;
import com.eltevik.club.client.cons.ApiUrl;
import com.eltevik.club.client.dao.HotWordDao;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.PubUtil;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the knowledge jobs rest on: local search history, paging, empty lists and errors. */
public class KnowledgeRulesTest extends KnowledgeTestBase {

    @Test
    public void hotWordDaoKeepsWordsNewestFirstUntilCleared() {
        HotWordDao.addHotWord(context(), "叶酸");
        HotWordDao.addHotWord(context(), "顺产");
        // The word added last comes first: queryWords returns the newest first.
        assertEquals(Arrays.asList("顺产", "叶酸"), HotWordDao.queryWords(context()));
        assertTrue(HotWordDao.existHotWord(context(), "叶酸"));
        assertFalse(HotWordDao.existHotWord(context(), "贫血"));
        // delHotWord takes no word, so it removes the whole history, not one entry.
        HotWordDao.delHotWord(context());
        assertTrue(HotWordDao.queryWords(context()).isEmpty());
    }

    @Test
    public void searchScreenRefusesEmptyWordStoresOnceAndClears() {
        BaikeSearchActivity a = start(BaikeSearchActivity.class);
        TextView edt = (TextView) a.findViewById(R.id.edt_word);
        // A word made only of spaces counts as empty, so the toast shows and nothing starts.
        edt.setText("  ");
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("请输入要搜索的关键词");
        assertNull(shadowOf(a).getNextStartedActivity());

        edt.setText("顺产");
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search and the history tap each start a screen, so the two reads below pop one
        // intent each.
        a.hisWordClick(a.findViewById(R.id.tv_word1));
        assertEquals("顺产", shadowOf(a).getNextStartedActivity().getStringExtra("word"));
        assertEquals("顺产", shadowOf(a).getNextStartedActivity().getStringExtra("word"));
        // Searching "顺产" and then tapping it in the history still leaves only one stored copy.
        assertEquals(Arrays.asList("顺产"), HotWordDao.queryWords(context()));

        // Hot words come from the server, so the row has to appear before it can be tapped.
        waitVisible(a, R.id.tv_hot1);
        a.hotWordClick(a.findViewById(R.id.tv_hot1));
        assertEquals("叶酸", shadowOf(a).getNextStartedActivity().getStringExtra("word"));
        // Tapping a hot word opens the list but adds nothing to the local history.
        assertEquals(Arrays.asList("顺产"), HotWordDao.queryWords(context()));

        // The remove icon only asks first; the history is cleared only after the dialog is
        // confirmed.
        click(a, R.id.iv_remove);
        clickInDialog(R.id.btn_confirm);
        assertEquals(View.GONE, a.findViewById(R.id.tv_word1).getVisibility());
        assertTrue(HotWordDao.queryWords(context()).isEmpty());
    }

    @Test
    public void searchCountsHotWordOncePerSearch() throws Exception {
        Intent in = new Intent(context(), BaikeListActivity.class).putExtra("word", "孕");
        BaikeListActivity a = start(BaikeListActivity.class, in);
        waitRows(a, 2);
        // Opening the result list counts the word once on the server.
        assertEquals(1, hotCount("孕"));
        a.onLoadMore();
        waitForToast(DataHandler.NO_MORE);
        // The load-more request that finds no further page does not count the word again.
        assertEquals(1, hotCount("孕"));

        BaikeListActivity none = start(BaikeListActivity.class,
                new Intent(context(), BaikeListActivity.class).putExtra("word", "没有这个词"));
        waitVisible(none, R.id.tv_empty_data);
    }

    @Test
    public void loadMoreWhileTheFirstPageLoadsAddsNothing() {
        // the list's end shows (auto-load) before the first page has come: the stand-in answers after both
        BaikeListActivity a;
        KnowledgeListActivity k;
        KnowledgeNousActivity n;
        // The server needs this same lock to answer, so both the first-page request and the
        // load-more request of each screen are sent before any reply.
        synchronized (api.store()) {
            a = start(BaikeListActivity.class, new Intent(context(), BaikeListActivity.class).putExtra("word", "孕"));
            a.onLoadMore();
            k = start(KnowledgeListActivity.class, new Intent(context(), KnowledgeListActivity.class)
                    .putExtra("area", "baby").putExtra("cate", "born").putExtra("days", 5));
            k.onLoadMore();
            n = start(KnowledgeNousActivity.class, new Intent(context(), KnowledgeNousActivity.class)
                    .putExtra("area", "nous").putExtra("cate", "born"));
            n.onLoadMore();
        }
        waitForRequests();
        // Two rows rather than four: the early load-more neither repeats the first page nor adds
        // rows before it.
        assertEquals("[孕期贫血, 孕前检查]", names(a).toString());
        assertEquals(1, hotCount("孕"));
        // The list starts at day 5 from the extra, and the early load-more adds no later days.
        assertEquals("[5:宝宝睡眠的规律, 6:宝宝哭闹的原因, 7:新生儿的大便颜色]", names(k).toString());
        assertEquals(3, adapter(n).getCount());
    }

    @Test
    public void dayListLoadsForwardUntilTheLastDay() {
        Intent in = new Intent(context(), KnowledgeListActivity.class)
                .putExtra("area", "baby").putExtra("cate", "born");
        KnowledgeListActivity a = start(KnowledgeListActivity.class, in);
        waitRows(a, 3);
        a.onLoadMore();
        waitRows(a, 6);
        a.onLoadMore();
        // The rows grow 3, 6, 7: the last page is short, so one more load-more brings only the
        // NO_MORE toast.
        waitRows(a, 7);
        a.onLoadMore();
        waitForToast(DataHandler.NO_MORE);
        assertEquals(7, adapter(a).getCount());
        assertEquals("1:新生儿的第一次喂奶", names(a).get(0));
    }

    @Test
    public void emptyDayListShowsEmptyLabel() {
        Intent in = new Intent(context(), KnowledgeListActivity.class)
                .putExtra("area", "mother").putExtra("cate", "born").putExtra("days", 20);
        KnowledgeListActivity a = start(KnowledgeListActivity.class, in);
        waitVisible(a, R.id.tv_empty);
        assertEquals(0, adapter(a).getCount());
    }

    @Test
    public void errorsShowMessages() {
        start(KnowledgeInfoActivity.class, new Intent(context(), KnowledgeInfoActivity.class).putExtra("id", "none"));
        // An unknown article id gives the generic ERR_GET_DATA toast.
        waitForToast(PubUtil.ERR_GET_DATA);

        start(CluberHtmlActivity.class, new Intent(context(), CluberHtmlActivity.class).putExtra("title", "特色介绍")
                .putExtra("url", ApiUrl.BASE_URL + "/client/cluber/intro/none"));
        // The page request for an unknown club shows the server's own message as the toast.
        waitForToast("会所不存在");

        // With the server stopped, the taboo list fails, shows ERR_GET_DATA and keeps zero rows.
        api.stop();
        TabooActivity t = start(TabooActivity.class, new Intent(context(), TabooActivity.class).putExtra("cate", "do"));
        waitForToast(PubUtil.ERR_GET_DATA);
        assertEquals(0, adapter(t).getCount());
    }
}
