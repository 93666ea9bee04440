/*
 * Robolectric tests of the club screens against the seeded ApiServer data. Each test logs a user
 * in, may set that user's club on the server, and then starts screens. Robolectric only records
 * the intents that screens start or the results they return. The tests therefore launch each next
 * screen from its recorded intent and hand results back with receiveResult. Checks cover the
 * toasts, the texts on screen, and the server's store.
 */
package com.eltevik.club.client;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltevik.club.client.activity.CluberActivity;
import com.eltevik.club.client.activity.CluberHtmlActivity;
import com.eltevik.club.client.activity.CluberInfoActivity;
import com.eltevik.club.client.activity.CluberListActivity;
import com.eltevik.club.client.activity.HtmlCodeActivity;
import com.eltevik.club.client.activity.NurseServiceActivity;
import com.eltevik.club.client.activity.RoseSignActivity;
import com.eltevik.club.client.cons.ApiUrl;
import com.eltevik.club.client.entity.Cluber;
import com.eltevik.club.client.utils.PrefUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Club jobs: my club, find and choose a club, Rose Woman sign-up. */
public class ClubTest extends ApiTestBase {

    /**
     * Kept in adapter order, so the equality checks below also test the order of the list.
     */
    static List<String> names(Activity a) {
        List<String> out = new ArrayList<>();
        for (Object o : adapter(a).getDatas()) {
            out.add(((Cluber) o).getName());
        }
        return out;
    }

    /**
     * Changes only the user record on the server; the app learns of the club when a screen loads
     * it.
     */
    void chooseClub(String cid, String cname) throws Exception {
        api.store().user(uid).put("cid", cid).put("cname", cname);
    }

    @Test
    public void newUserChoosesClubByCityAndSeesItAsMyClub() throws Exception {
        loginUser();
        CluberActivity home = start(CluberActivity.class);
        // rl_none is what the club home shows to a user with no club.
        waitVisible(home, R.id.rl_none);
        click(home, R.id.tv_cluber);
        // Started for a result, so the chosen club can later be passed back by hand.
        Intent toList = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CluberListActivity.class.getName(), toList.getComponent().getClassName());

        CluberListActivity list = start(CluberListActivity.class, toList);
        // All four seeded clubs show before any area filter.
        waitRows(list, 4);
        click(list, R.id.tv_area);
        // The area choice is a popup menu; its second item sets the area to 北京.
        PopupWindow menu = shadowOf(list.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_item2).performClick();
        assertEquals("北京", text(list, R.id.tv_area));
        // The filtered list arrives from a request, so the test polls for it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Arrays.asList("玫瑰母婴会所", "安心母婴会所").equals(names(list));
            }
        });

        // star 45: the fifth star shows only above 45
        assertEquals(4, stars(row(list, 0)));
        ListView lv = (ListView) list.findViewById(R.id.lv_data_widget);
        // The position counts the list's header views, because data row 0 sits after them.
        lv.performItemClick(row(list, 0), lv.getHeaderViewsCount(), 0);
        Intent toInfo = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ROSE_CID, toInfo.getStringExtra("cid"));

        CluberInfoActivity info = start(CluberInfoActivity.class, toInfo);
        assertEquals("玫瑰母婴会所", text(info, R.id.tv_name));
        assertEquals("北京市朝阳区建国路88号", text(info, R.id.tv_address_info));
        assertEquals(4, stars(info.getWindow().getDecorView()));
        // Selecting saves the club on the server and in the app's prefs, and the toast follows the
        // reply.
        click(info, R.id.tv_select);
        waitForToast("设置成功");
        assertEquals(ROSE_CID, api.store().user(uid).getString("cid"));
        assertEquals(ROSE_CID, PrefUtil.getString("cid", null, context()));
        // The result intent is read here to forward it to the list, since Robolectric delivers
        // nothing itself.
        Intent result = shadowOf(info).getResultIntent();
        assertTrue(info.isFinishing());

        // Result code 200 is passed through the chain: the list finishes on it and hands its own
        // result on to the home screen.
        shadowOf(list).receiveResult(toInfo, 200, result);
        assertTrue(list.isFinishing());
        shadowOf(home).receiveResult(toList, 200, shadowOf(list).getResultIntent());
        // The home screen reloads after the result and swaps rl_none for the club view.
        waitVisible(home, R.id.sv_cluber);
        assertEquals("玫瑰母婴会所", text(home, R.id.tv_title));
        assertEquals(View.GONE, home.findViewById(R.id.rl_none).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_button).getVisibility());
    }

    @Test
    public void myClubShowsDetailsHeadlineAndPages() throws Exception {
        loginUser();
        chooseClub(ROSE_CID, "玫瑰母婴会所");
        CluberActivity home = start(CluberActivity.class);
        // Once the first headline shows, the rest of the club's details are loaded too.
        waitText(home, R.id.tv_active, "新春月子套餐八折");
        assertEquals("玫瑰母婴会所", text(home, R.id.tv_name));
        assertEquals("北京市朝阳区建国路88号", text(home, R.id.tv_address));
        assertEquals(4, stars(home.getWindow().getDecorView()));

        // Five seconds of looper time turn the headline from the first item to the second.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals("准妈妈课堂免费报名", text(home, R.id.tv_active));
        click(home, R.id.tv_active);
        // Polled, since the click may start the page only after the looper runs.
        Intent html = waitForStarted(home);
        assertEquals(HtmlCodeActivity.class.getName(), html.getComponent().getClassName());
        assertEquals("准妈妈课堂免费报名", html.getStringExtra("title"));
        assertTrue(html.getStringExtra("html").contains("准妈妈课堂"));

        click(home, R.id.tv_team);
        Intent team = shadowOf(home).getNextStartedActivity();
        assertEquals(CluberHtmlActivity.class.getName(), team.getComponent().getClassName());
        // The team page URL is BASE_URL plus the team path and the club id.
        assertEquals(ApiUrl.BASE_URL + "/client/cluber/team/" + ROSE_CID, team.getStringExtra("url"));
        click(home, R.id.tv_rose_woman);
        Intent rose = shadowOf(home).getNextStartedActivity();
        assertTrue(rose.getBooleanExtra("button", false));
        assertEquals("玫瑰母婴会所", rose.getStringExtra("cname"));
        click(home, R.id.tv_nurse);
        Intent nurse = shadowOf(home).getNextStartedActivity();
        assertEquals(NurseServiceActivity.class.getName(), nurse.getComponent().getClassName());
        assertEquals(ROSE_CID, nurse.getStringExtra("cid"));
    }

    /** The user leaves the screen with its back button, and Android destroys it. */
    static void leave(ActivityController<?> screen) {
        // The back button only finishes the screen; the controller then runs the rest of the
        // lifecycle that Android would.
        click(screen.get(), R.id.btn_return);
        screen.pause().stop().destroy();
    }

    @Test
    public void leftClubScreensStopTurningHeadlines() throws Exception {
        loginUser();
        chooseClub(ROSE_CID, "玫瑰母婴会所");
        // Kept as a controller so that leave can pause, stop and destroy it.
        ActivityController<CluberActivity> home = Robolectric.buildActivity(CluberActivity.class,
                new Intent(context(), CluberActivity.class)).setup();
        waitText(home.get(), R.id.tv_active, "新春月子套餐八折");
        leave(home);
        Intent i = new Intent(context(), CluberInfoActivity.class).putExtra("cid", ROSE_CID).putExtra("name", "玫瑰母婴会所");
        ActivityController<CluberInfoActivity> info = Robolectric.buildActivity(CluberInfoActivity.class, i).setup();
        waitText(info.get(), R.id.tv_active, "新春月子套餐八折");
        leave(info);
        // left before the headlines arrive: the stand-in answers only after the screen is gone
        ActivityController<CluberInfoActivity> early;
        // The store's lock is held until the screen is gone, so its request is answered only after
        // destroy.
        synchronized (api.store()) {
            early = Robolectric.buildActivity(CluberInfoActivity.class, i).setup();
            leave(early);
        }
        // After all replies and five seconds of timers, the left screens must still show their
        // first headline. The early screen must keep its default text.
        waitForRequests();
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals("新春月子套餐八折", text(home.get(), R.id.tv_active));
        assertEquals("新春月子套餐八折", text(info.get(), R.id.tv_active));
        assertEquals("暂无活动", text(early.get(), R.id.tv_active));
    }

    @Test
    public void searchByNameAndEmptyResult() throws Exception {
        loginUser();
        final CluberListActivity list = start(CluberListActivity.class);
        waitRows(list, 4);
        // The spaces around the name must not stop the match on 晨星月子中心.
        type(list, R.id.edt_name, " 晨星 ");
        ((TextView) list.findViewById(R.id.edt_name)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Arrays.asList("晨星月子中心").equals(names(list));
            }
        });
        type(list, R.id.edt_name, "不存在的会所");
        ((TextView) list.findViewById(R.id.edt_name)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An unmatched search shows the empty view and leaves the adapter with zero items.
        waitVisible(list, R.id.tv_empty_data);
        assertEquals(0, adapter(list).getCount());
    }

    @Test
    public void infoScreenRules() throws Exception {
        loginUser();
        // star 35 still shows four stars, and ask 0 closes expert questions for this club.
        Intent i = new Intent(context(), CluberInfoActivity.class).putExtra("cid", "5b2c9e0f3d4a4e6b8c1d2e3f4a5b6c7d")
                .putExtra("name", "晨星月子中心").putExtra("star", 35).putExtra("ask", 0).putExtra("addr", "上海");
        CluberInfoActivity info = start(CluberInfoActivity.class, i);
        // The Rose Woman entry stays hidden for this club.
        assertEquals(View.GONE, info.findViewById(R.id.tv_rose_woman).getVisibility());
        assertEquals(4, stars(info.getWindow().getDecorView()));
        click(info, R.id.tv_contact);
        // The toast replaces opening the question screen, so no activity is started.
        assertEquals("该会所专家咨询功能已关闭", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());

        // A club id that the server does not know makes the selection fail.
        Intent gone = new Intent(context(), CluberInfoActivity.class).putExtra("cid", "nope").putExtra("name", "无");
        CluberInfoActivity bad = start(CluberInfoActivity.class, gone);
        click(bad, R.id.tv_select);
        waitForToast("设置失败");
        // The new user's cid stays empty after the failed selection.
        assertEquals("", api.store().user(uid).getString("cid"));
    }

    @Test
    public void roseWomanSignUp() throws Exception {
        loginUser();
        chooseClub(ROSE_CID, "玫瑰母婴会所");
        CluberActivity home = start(CluberActivity.class);
        waitVisible(home, R.id.sv_cluber);
        click(home, R.id.tv_rose_woman);
        CluberHtmlActivity page = start(CluberHtmlActivity.class, shadowOf(home).getNextStartedActivity());
        final WebView wv = (WebView) page.findViewById(R.id.wv_helper);
        // The page is shown with loadData rather than a URL, so the test waits for that data.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(wv).getLastLoadData() != null;
            }
        });
        assertTrue(shadowOf(wv).getLastLoadData().data.contains("产后形体与心理恢复课程"));
        assertEquals("玫瑰女人", text(page, R.id.tv_title));
        click(page, R.id.tv_sign);
        Intent i = shadowOf(page).getNextStartedActivity();
        assertEquals(RoseSignActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("玫瑰母婴会所", i.getStringExtra("cname"));
        RoseSignActivity sign = start(RoseSignActivity.class, i);
        // An empty form fails the name check locally, before any request is sent.
        click(sign, R.id.btn_save);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(sign, R.id.edt_name, "刘芳");
        type(sign, R.id.edt_age, "31");
        type(sign, R.id.edt_phone, "13900000002");
        click(sign, R.id.btn_save);
        waitForToast("提交成功");
        assertTrue(sign.isFinishing());
        // The saved entry takes its cid from the chosen club and its uid from the logged-in
        // session.
        JSONObject s = api.store().list("club.rosesigns").get(0);
        assertEquals("刘芳", s.getString("name"));
        assertEquals(ROSE_CID, s.getString("cid"));
        assertEquals(uid, s.getString("uid"));
    }

    @Test
    public void expiredSessionOnMyClubShowsLoadError() throws Exception {
        loginUser();
        // The session key is now invalid on the server, while the app still holds it in prefs.
        api.store().logout(skey);
        CluberActivity home = start(CluberActivity.class);
        waitForToast("获取会所信息失败");
        // The club view stays hidden when loading fails.
        assertEquals(View.GONE, home.findViewById(R.id.sv_cluber).getVisibility());
    }
}
