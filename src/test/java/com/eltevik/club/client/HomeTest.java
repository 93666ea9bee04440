/*
 * Drives MainActivity and its tabs through the daily work: the home feed chosen by the user's
 * stage, the shortcut grid, the personal tab, the sign-in reward, the update offer and download,
 * and the share reward. Most tests change the live user object (type, date, cid) before starting
 * the screen, then poll with waitFor or waitForDialog until the replies land. A preference keyed
 * by today's date records the sign-in, and setting it beforehand keeps the sign-in dialog out of
 * tests about other things. The timer checks read the pagers' handler and runnable fields by
 * reflection.
 */
package com.eltevik.club.client;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eltevik.club.client.activity.AppointListActivity;
import com.eltevik.club.client.activity.GestateActivity;
import com.eltevik.club.client.activity.HtmlCodeActivity;
import com.eltevik.club.client.activity.MainActivity;
import com.eltevik.club.client.activity.NurseServiceActivity;
import com.eltevik.club.client.service.DownService;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.utils.Transfer;
import com.eltevik.club.client.widget.XListView;
import com.umeng.socialize.ShareAction;
import com.youth.banner.Banner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen jobs: home tab, personal tab, daily sign-in, update check and download, share reward. */
public class HomeTest extends ApiTestBase {


    /**
     * Marks the user pregnant with a due date daysToDue days from now, written as yyyy-MM-dd in
     * the China locale.
     */
    private JSONObject pregnantUser(int daysToDue) throws Exception {
        JSONObject u = loginUser();
        u.put("type", "unborn").put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                .format(DateUtil.now() + daysToDue * 24L * 3600 * 1000));
        return u;
    }

    /** The showing dialog whose tv_text or tv_title reads text. */
    private static Dialog waitForDialog(final String text) {
        final Dialog[] found = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getShownDialogs also holds dialogs already closed, so only showing ones are
                // searched. tv_text is tried before tv_title, and the first match wins.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    for (int id : new int[]{R.id.tv_text, R.id.tv_title}) {
                        View v = d.isShowing() ? d.findViewById(id) : null;
                        if (v != null && text.equals(((TextView) v).getText().toString())) {
                            found[0] = d;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    @Test
    public void homeTabShowsAdsQuestionsAndKnowledgeOfTheStage() throws Exception {
        pregnantUser(100);
        final MainActivity a = start(MainActivity.class);
        // The home tab is ready once the mother list has rows, the banner has a page and a
        // question is showing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Banner banner = (Banner) a.findViewById(R.id.banner);
                XListView mother = (XListView) a.findViewById(R.id.lv_mother_widget);
                return mother.getAdapter() != null && mother.getAdapter().getCount() > 0
                        && banner.getChildCount() > 0 && !"".equals(text(a, R.id.tv_quesiton));
            }
        });
        // With 100 days to the due date the header reads week 26 with 100 days left, and an unborn
        // user gets no baby area.
        assertEquals("怀孕第26周，距离预产期还有100天", text(a, R.id.tv_read_info));
        assertEquals(View.GONE, a.findViewById(R.id.rl_baby_area).getVisibility());
    }

    @Test
    public void shortcutGridOpensTheStageToolAndNurseEntriesAfterTheCount() throws Exception {
        // ROSE_CID gives the user a club, whose name 玫瑰母婴会所 reaches the nurse service screen as
        // cname.
        pregnantUser(100).put("cid", ROSE_CID);
        noUpdate();
        final MainActivity a = start(MainActivity.class);
        waitText(a, R.id.tv_read_info, "怀孕第26周，距离预产期还有100天");
        // Each shortcut opens its own screen; waitForStarted takes the intents one at a time.
        a.findViewById(R.id.tv_gestate_manager).performClick();
        assertEquals(GestateActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
        a.findViewById(R.id.tv_nurse).performClick();
        assertEquals(AppointListActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
        a.findViewById(R.id.tv_nurse_send).performClick();
        Intent send = waitForStarted(a);
        assertEquals(NurseServiceActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("玫瑰母婴会所", send.getStringExtra("cname"));
    }

    @Test
    public void personalTabShowsNickAndBannerOpensAdDetail() throws Exception {
        loginUser();
        noUpdate();
        final MainActivity a = start(MainActivity.class);
        // The personal tab shows the nick 小米 of the logged-in user, and switching back to home
        // brings back the banner.
        a.findViewById(R.id.rb_personal).performClick();
        waitText(a, R.id.tv_user_nick, "小米");
        a.findViewById(R.id.rb_home).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bannerPage(a) != null;
            }
        });
        // The first banner page is an HTML ad: its title and body travel as extras, and
        // HtmlCodeActivity shows the title.
        bannerPage(a).performClick();
        Intent next = waitForStarted(a);
        assertEquals(HtmlCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("会员金币翻倍", next.getStringExtra("title"));
        assertTrue(next.getStringExtra("html").contains("签到、分享所得金币翻倍"));
        HtmlCodeActivity html = start(HtmlCodeActivity.class, next);
        assertEquals("会员金币翻倍", text(html, R.id.tv_title));
    }

    /** Whether the pager's own timer (its runnable on its handler) is queued. */
    private static boolean timerQueued(Object pager) throws Exception {
        // Handler.hasCallbacks asks whether that exact runnable object is queued, so a timer whose
        // runnable was removed reads false.
        java.lang.reflect.Field h = pager.getClass().getDeclaredField("handler");
        java.lang.reflect.Field r = pager.getClass().getDeclaredField("runnable");
        h.setAccessible(true);
        r.setAccessible(true);
        return ((android.os.Handler) h.get(pager)).hasCallbacks((Runnable) r.get(pager));
    }

    @Test
    public void leavingTheMainScreenStopsTheTabTimers() throws Exception {
        loginUser();
        noUpdate();
        // Today is marked as signed in, so no sign-in dialog appears.
        PrefUtil.putBoolean(DateUtil.getYMD(), true, context());
        // Built with a controller so the test can pause, stop and destroy the screen itself.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity a = c.get();
        a.findViewById(R.id.rb_personal).performClick();
        // the question ticker of the home tab and the unread check of the "me" tab run
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return timerQueued(Transfer.homePager) && timerQueued(Transfer.personalPager);
            }
        });
        // After teardown the looper runs a second of pending work; a timer that re-posts itself
        // would still be queued afterwards.
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(timerQueued(Transfer.homePager));
        assertFalse(timerQueued(Transfer.personalPager));
    }

    private static View bannerPage(MainActivity a) {
        android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) ((Banner) a.findViewById(R.id.banner)).getChildAt(0);
        // Returns null until the banner's pager has a page, which the wait in
        // personalTabShowsNickAndBannerOpensAdDetail polls on.
        return vp.getChildCount() > 0 ? vp.getChildAt(0) : null;
    }

    @Test
    public void signInOncePerDayAddsGold() throws Exception {
        JSONObject u = loginUser();
        noUpdate();
        MainActivity a = start(MainActivity.class);
        // The first start signs in by itself: +5 gold, one signin log of 5, and today's preference
        // set.
        Dialog d = waitForDialog("签到成功 +5金币");
        assertEquals(5, u.getInt("golds"));
        JSONObject log = api.store().list("goldlog").get(0);
        assertEquals("signin", log.getString("cate"));
        assertEquals(5, log.getInt("amount"));
        assertTrue(PrefUtil.getBoolean(DateUtil.getYMD(), false, a));
        d.findViewById(R.id.iv_close).performClick();
        assertFalse(d.isShowing());

        // the mark is lost (another device): the server refuses a second reward and the app marks the day again
        PrefUtil.putBoolean(DateUtil.getYMD(), false, a);
        // With the mark cleared the sign-in is tried again. The server grants nothing more, the
        // app still sets the mark, and no reward dialog with tv_text is left showing.
        PubUtil.autoSign(a);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrefUtil.getBoolean(DateUtil.getYMD(), false, context());
            }
        });
        assertEquals(5, u.getInt("golds"));
        assertEquals(1, api.store().list("goldlog").size());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing() && shown.findViewById(R.id.tv_text) != null);
        }
    }

    @Test
    public void updateCheckOffersNewerVersionAndDownloadsIt() throws Exception {
        loginUser();
        // Today is marked, so the only dialog is the update offer; the storage permission lets the
        // download start.
        PrefUtil.putBoolean(DateUtil.getYMD(), true, context());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = start(MainActivity.class);
        Dialog d = waitForDialog("发现新版本 1.1");
        d.findViewById(R.id.btn_confirm).performClick();
        assertFalse(d.isShowing());
        // Confirming starts DownService with the download url and notification id 0x400.
        Intent service = nextStarted(a, DownService.class, true);
        assertNotNull("DownService was not started", service);
        assertEquals("http://apk.momcare.example/download", service.getStringExtra("url"));
        assertEquals(0x400, service.getIntExtra("nid", 0));

        final File apk = new File(PubUtil.APK_PATH);
        // a device's external storage stays where APK_PATH was taken; Robolectric's moves from test to test
        ShadowEnvironment.setExternalStorageDirectory(apk.getParentFile().getParentFile().toPath());
        // Runs the service directly; when it is done it starts the installer and posts a finished
        // notification.
        Robolectric.buildService(DownService.class, service).create().startCommand(0, 1);
        final Intent[] install = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file reaches the installer as a content URI from the app's file provider, with read
        // access granted, not as a file path.
        assertEquals("content://com.eltevik.club.client.fileprovider/apk/client.apk", install[0].getData().toString());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The saved file holds the same bytes the server served.
        assertEquals(new String(api.store().apk(), "UTF-8"), new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        android.app.NotificationManager nm = (android.app.NotificationManager) context().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals("下载完成，点击安装", shadowOf(shadowOf(nm).getNotification(0x400)).getContentText().toString());
    }

    @Test
    public void noSignInWhenTodayIsMarkedAndNoOfferOfAnEqualVersion() throws Exception {
        JSONObject u = loginUser();
        // Once every request has settled, no sign-in was recorded, gold stays 0 and no dialog
        // appeared, an update offer included.
        startMain();
        waitForRequests();
        assertEquals(0, u.getInt("golds"));
        assertTrue(api.store().list("home.signins").isEmpty());
        assertNull(latestDialog());
    }

    @Test
    public void shareIsReportedAndRewardedOncePerPlatform() throws Exception {
        JSONObject u = loginUser();
        MainActivity a = startMain();
        a.findViewById(R.id.rb_personal).performClick();
        // no share client: the share fails and earns nothing
        a.findViewById(R.id.rl_user_share).performClick();
        clickInDialog(R.id.iv_wx_share);
        waitForToast("分享链接失败");

        // setShareResultForTest(true) makes the next share succeed. The dialog closes, 10 gold are
        // added under 分享到微信, and APP_WEIXIN is set.
        ShareAction.setShareResultForTest(true);
        a.findViewById(R.id.rl_user_share).performClick();
        Dialog share = latestDialog();
        share.findViewById(R.id.iv_wx_share).performClick();
        assertFalse(share.isShowing());
        waitForDialog("分享成功 +10金币");
        assertEquals(10, u.getInt("golds"));
        assertEquals("分享到微信", api.store().list("goldlog").get(0).getString("title"));
        assertTrue(PrefUtil.getBoolean("APP_WEIXIN", false, a));

        // rewarded already: the app tells it without asking again
        a.findViewById(R.id.rl_user_share).performClick();
        // Only one share is on record, so the local APP_WEIXIN mark stopped a second request.
        clickInDialog(R.id.iv_wx_share);
        waitForToast("分享成功");
        assertEquals(1, api.store().list("home.shares").size());

        // the server remembers it too (pref lost): "repeat" counts as done
        PrefUtil.putBoolean("APP_WEIXIN", false, a);
        ShadowToast.reset();
        a.findViewById(R.id.rl_user_share).performClick();
        clickInDialog(R.id.iv_wx_share);
        waitForToast("分享成功");
        // The server's repeat reply sets APP_WEIXIN again, and gold stays at 10.
        assertTrue(PrefUtil.getBoolean("APP_WEIXIN", false, a));
        assertEquals(10, u.getInt("golds"));
    }

    @Test
    public void stageDecidesTheFeedAndAsksForTheBirthday() throws Exception {
        JSONObject u = loginUser();
        // Born 9 days ago shows as day 10, so the birth day counts as day 1; the baby area
        // appears.
        u.put("type", "born").put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(DateUtil.now() - 9 * 24L * 3600 * 1000));
        MainActivity a = startMain();
        waitText(a, R.id.tv_read_info, "宝宝出生第10天");
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_baby_area).getVisibility());

        // A due date 3 days past with the birth flag set. Calling onResume on the main fragment
        // rereads the stage without restarting the screen.
        u.put("type", "unborn").put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(DateUtil.now() - 3 * 24L * 3600 * 1000));
        PrefUtil.putBoolean("birth", true, a);
        a.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MAIN).onResume();
        waitText(a, R.id.tv_read_info, "预产期已过，点击设置宝宝生日");
        assertEquals(View.GONE, a.findViewById(R.id.rl_baby_area).getVisibility());
        // The flag opens the dialog asking for the birthday and is then cleared. It is read with
        // default true, so only a stored false passes.
        assertNotNull(latestDialog().findViewById(R.id.btn_confirm));
        assertFalse(PrefUtil.getBoolean("birth", true, a));
    }
}
