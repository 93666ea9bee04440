/*
 * Covers what happens from launch through Robolectric shadows and the stub API store. The splash
 * screen routes to the guide, login or main screen, and the guide hands off to login. A few small
 * screens reached from the start area are checked too. splashNext is the shared step: it starts
 * the splash, advances the main looper past its delay and returns whatever the splash started.
 */
package com.eltevik.club.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.eltevik.club.client.activity.BrowserActivity;
import com.eltevik.club.client.activity.GuideActivity;
import com.eltevik.club.client.activity.ImageActivity;
import com.eltevik.club.client.activity.LoginActivity;
import com.eltevik.club.client.activity.MainActivity;
import com.eltevik.club.client.activity.QuestionActivity;
import com.eltevik.club.client.activity.MumToolsActivity;
import com.eltevik.club.client.activity.ProductActivity;
import com.eltevik.club.client.activity.SeeShopActivity;
import com.eltevik.club.client.activity.SplashActivity;
import com.eltevik.club.client.activity.SuggestActivity;
import com.eltevik.club.client.cons.ApiUrl;
import com.eltevik.club.client.utils.PrefUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch routing, the guide, and the small screens the start area owns. */
public class StartTest extends ApiTestBase {

    private Intent splashNext(Intent launch) {
        SplashActivity splash = start(SplashActivity.class, launch);
        // Idling the main looper for two seconds runs the splash's posted work. The splash must be
        // finishing by then, and a null return means it started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheGuideWhichLeadsToLogin() {
        // With no guide flag stored, a first run goes to the guide.
        Intent next = splashNext(new Intent(context(), SplashActivity.class));
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = start(GuideActivity.class, next);
        assertEquals(View.GONE, guide.findViewById(R.id.iv_start).getVisibility());
        ((ViewPager) guide.findViewById(R.id.vp_pager)).setCurrentItem(2);
        // The start button stays hidden until the pager reaches item 2.
        assertEquals(View.VISIBLE, guide.findViewById(R.id.iv_start).getVisibility());
        // Tapping start opens login, finishes the guide and stores both the guide-seen flag and
        // the message-alert setting as true.
        guide.findViewById(R.id.iv_start).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertTrue(PrefUtil.getBoolean("is_guide", false, guide));
        assertTrue(PrefUtil.getBoolean("msg_alert", false, guide));
    }

    @Test
    public void laterRunsGoToLoginOrMainWithTheNotification() throws Exception {
        // With the guide already seen and nobody logged in, the splash goes to login.
        PrefUtil.putBoolean("is_guide", true, context());
        assertEquals(LoginActivity.class.getName(), splashNext(new Intent(context(), SplashActivity.class)).getComponent().getClassName());

        loginUser();
        Bundle n = new Bundle();
        n.putString("cate", "answer");
        n.putString("qid", "q1");
        // The notification bundle passes from the splash to the main screen, which opens the
        // question screen using the bundle's cate.
        Intent launch = new Intent(context(), SplashActivity.class).putExtra("notification", n);
        Intent next = splashNext(launch);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("q1", next.getBundleExtra("notification").getString("qid"));
        Intent question = shadowOf(start(MainActivity.class, next)).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("answer", question.getStringExtra("cate"));
    }

    @Test
    public void feedbackIsSent() throws Exception {
        loginUser();
        SuggestActivity a = start(SuggestActivity.class);
        // Saving with no contact is refused before any request goes out, so the toast is read
        // without waiting.
        click(a, R.id.btn_save);
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edt_contact, "13800000001");
        // The & in the content checks that the text reaches the stored record unchanged.
        type(a, R.id.edt_content, "希望宝宝疫苗提醒能提前三天 & 推送");
        click(a, R.id.btn_save);
        waitForToast("提交成功");
        assertTrue(a.isFinishing());
        // The first stored suggestion is this one, tied to the logged-in user's id.
        JSONObject s = api.store().list("home.suggests").get(0);
        assertEquals("希望宝宝疫苗提醒能提前三天 & 推送", s.getString("content"));
        assertEquals(uid, s.getString("uid"));
    }

    @Test
    public void shopVisitIsBookedAndAPastTimeRefused() throws Exception {
        loginUser();
        Intent in = new Intent(context(), SeeShopActivity.class).putExtra("cid", "c1").putExtra("cname", "阳光会所");
        SeeShopActivity a = start(SeeShopActivity.class, in);
        type(a, R.id.edt_name, "王丽");
        type(a, R.id.edt_mobile, "13900000002");
        click(a, R.id.tv_save);
        // Name and mobile alone are refused until a time is given.
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // A time one hour ago, 3600000 ms back, is sent and refused.
        type(a, R.id.edt_date, fmt.format(System.currentTimeMillis() - 3600000L));
        click(a, R.id.tv_save);
        waitForToast("预约失败");
        // Two days ahead, 2 * 24 * 3600000 = 172800000 ms, is accepted and stored as the same
        // formatted text.
        String date = fmt.format(System.currentTimeMillis() + 2 * 24 * 3600000L);
        type(a, R.id.edt_date, date);
        click(a, R.id.tv_save);
        waitForToast("预约成功");
        JSONObject v = api.store().list("home.visitors").get(0);
        assertEquals("阳光会所", v.getString("cname"));
        assertEquals(date, v.getString("date"));
        // Exactly one visit is stored, so the refused attempt left nothing behind.
        assertEquals(1, api.store().list("home.visitors").size());
    }

    @Test
    public void mumToolsOpenTheProfileGuideAndTheWaitingBag() throws Exception {
        // The tools screen is opened without logging in.
        MumToolsActivity a = start(MumToolsActivity.class);
        click(a, R.id.tv_tools_profile);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(ApiUrl.BASE_URL + "/static/tools/index.html", web.getStringExtra("url"));
        BrowserActivity b = start(BrowserActivity.class, web);
        assertEquals("如何建档", text(b, R.id.tv_title));
        // The browser loads exactly the URL it was handed.
        assertEquals(web.getStringExtra("url"), shadowOf((android.webkit.WebView) b.findViewById(R.id.wv_helper)).getLastLoadedUrl());

        click(a, R.id.ll_tools_wait);
        // The waiting-bag Intent is waited for rather than read at once, so its start is not
        // immediate. It opens the product list for that group with a non-empty menu.
        Intent bag = waitForStarted(a);
        assertEquals(ProductActivity.class.getName(), bag.getComponent().getClassName());
        assertEquals("待产包", bag.getStringExtra("group"));
        assertTrue(bag.getStringArrayExtra("cates").length > 0);
    }

    @Test
    public void imageWithASlotCanBeDeleted() {
        // A flag extra makes the delete action visible. Deleting returns result code 700, echoes
        // the flag in the result extra and closes the screen.
        Intent in = new Intent(context(), ImageActivity.class).putExtra("image", "/sdcard/a.jpg").putExtra("flag", "two");
        ImageActivity a = start(ImageActivity.class, in);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_delete).getVisibility());
        click(a, R.id.tv_delete);
        assertEquals(700, shadowOf(a).getResultCode());
        assertEquals("two", shadowOf(a).getResultIntent().getStringExtra("result"));
        assertTrue(a.isFinishing());
    }
}
