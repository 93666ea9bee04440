package com.eltevik.club.client;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.eltevik.club.client.activity.AnswerActivity;
import com.eltevik.club.client.activity.MainActivity;
import com.eltevik.club.client.activity.QuestionActivity;
import com.eltevik.club.client.activity.SettingActivity;
import com.eltevik.club.client.activity.SplashActivity;
import com.eltevik.club.client.dao.MessageDao;
import com.eltevik.club.client.service.PushService;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.xpush.util.XMsgUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import apistub.QuestionApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends ApiTestBase {
    private int sounds;
    private ServiceController<PushService> service;

    @Before
    public void setUpMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                sounds++;
            }
        });
    }

    @After
    public void stopPush() {
        if (service != null) {
            service.destroy();
        }
    }

    // ---- helpers ----

    private void setBackground(boolean background) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
                context().getPackageName(), android.os.Process.myPid(), null);
        p.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(p));
    }

    private static void waitForRowText(final Activity a, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < adapter(a).getCount(); i++) {
                    TextView t = (TextView) row(a, i).findViewById(id);
                    if (t != null && text.equals(t.getText().toString())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private boolean unread(String qid) {
        return MessageDao.existQRecord(context(), qid, "answer", "0");
    }

    // ---- the job ----

    @Test
    public void answerInTheBackgroundIsStoredNotifiedAndOpensItsQuestion() throws Exception {
        loginUser();
        final String qid = question("doctor", "d01", "宝宝夜里总哭闹怎么办？", 1).getString("_id");
        MainActivity main = startMain();
        Intent push = nextStarted(main, PushService.class, true);
        setBackground(true);
        service = Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);

        QuestionApi.addAnswer(api.store(), qid, "d01", "可能是肠胀气，睡前给宝宝按摩腹部。");
        final NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(nm).getNotification(XMsgUtil.MSG_NOTIF_ID) != null;
            }
        });
        assertTrue(unread(qid));
        assertTrue(PrefUtil.getLong("atime", 0, context()) > 0);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(XMsgUtil.MSG_NOTIF_ID);
        assertEquals("星芽客户端", shadowOf(n).getContentTitle().toString());
        assertEquals("您有新消息，请注意查收!", shadowOf(n).getContentText().toString());

        // the tap opens the app at its start with that question, and on to its answers
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) {
            continue;
        }
        PrefUtil.putBoolean("is_guide", true, context());
        n.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent launch = app.getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        setBackground(false);
        SplashActivity splash = start(SplashActivity.class, launch);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MainActivity opened = start(MainActivity.class, nextStarted(splash, MainActivity.class, false));
        QuestionActivity list = start(QuestionActivity.class, nextStarted(opened, QuestionActivity.class, false));
        Intent open = waitForStarted(list);
        assertEquals(qid, open.getStringExtra("qid"));
        AnswerActivity answers = start(AnswerActivity.class, open);
        waitForRowText(answers, R.id.tv_other_content, "可能是肠胀气，睡前给宝宝按摩腹部。");
        assertFalse(unread(qid));

        // the next polls deliver nothing new
        setBackground(true);
        Thread.sleep(1000);
        assertEquals(0, shadowOf(nm).size());
    }

    // ---- the rules it rests on ----

    @Test
    public void foregroundAnswerRefreshesTheOpenQuestionAndSounds() throws Exception {
        loginUser();
        JSONObject q = question("doctor", "d01", "产后腰疼怎么缓解？", 1);
        final String qid = q.getString("_id");
        AnswerActivity a = start(AnswerActivity.class, new Intent(context(), AnswerActivity.class)
                .putExtra("qid", qid).putExtra("tid", "d01").putExtra("cate", "doctor").putExtra("name", "王丽华")
                .putExtra("subject", q.getString("subject")).putExtra("image", "").putExtra("state", 1));
        sounds = 0;

        // two answers in one batch: each broadcast names its own question
        QuestionApi.addAnswer(api.store(), qid, "d01", "注意休息，可做些轻柔的腰部拉伸。");
        QuestionApi.addAnswer(api.store(), question("doctor", "d01", "孕期能喝咖啡吗？", 1).getString("_id"), "d01", "每天一小杯可以。");
        service = Robolectric.buildService(PushService.class).create();
        // the push names this question: the open screen loads the new answer and marks it read
        waitForRowText(a, R.id.tv_other_content, "注意休息，可做些轻柔的腰部拉伸。");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MessageDao.existQRecord(context(), qid, "answer", "1") && sounds > 0;
            }
        });
        // in the foreground the sound is all: no notification
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void unreadDotAndMarkAllRead() throws Exception {
        loginUser();
        String qid = question("doctor", "d01", "孕期可以吃螃蟹吗？", 1).getString("_id");
        service = Robolectric.buildService(PushService.class).create();
        QuestionApi.addAnswer(api.store(), qid, "d01", "螃蟹性寒，孕期尽量少吃。");
        final String id = qid;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unread(id);
            }
        });
        MainActivity main = startMain();
        main.findViewById(R.id.rb_personal).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_message).getVisibility());

        main.findViewById(R.id.btn_setting).performClick();
        SettingActivity s = start(SettingActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        click(s, R.id.rl_reset_message);
        clickInDialog(R.id.btn_confirm);
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        assertFalse(MessageDao.existUnReadQRecord(context(), "answer", "0"));
        assertTrue(MessageDao.existQRecord(context(), qid, "answer", "1"));
        // the "me" tab re-checks every 800 ms
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, main.findViewById(R.id.tv_message).getVisibility());
    }

    @Test
    public void pushRunsOnlyForALoggedInUser() throws Exception {
        ShadowBuild.setBrand("Xiaomi");
        MiPushClient.unregisterPush(context());
        loginUser();
        MainActivity main = startMain();
        assertEquals(PushService.class.getName(), nextStarted(main, PushService.class, true).getComponent().getClassName());
        assertEquals(Collections.singletonList(uid), MiPushClient.getAllAlias(context()));

        // logged out, the main screen stops the push and sets no alias
        LoginUtil.clearLogin(context());
        MiPushClient.unregisterPush(context());
        main = startMain();
        assertNull(nextStarted(main, PushService.class, true));
        Intent stopped = shadowOf(main).getNextStoppedService();
        assertEquals(PushService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(MiPushClient.getAllAlias(context()).isEmpty());
    }

    @Test
    public void openingAMessageFetchesItsQuestionAndStacksTheScreens() throws Exception {
        loginUser();
        JSONObject q = question("doctor", "d01", "宝宝几个月可以加辅食？", 1);
        XMsgUtil.loadAndOpenMessage(context(), q.getString("_id"), "doctor");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitForRequests();
        // the newest first: the answer screen on top of the list on top of the main screen
        Intent[] started = {app.getNextStartedActivity(), app.getNextStartedActivity(), app.getNextStartedActivity()};
        assertEquals(QuestionActivity.class.getName(), started[1].getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), started[2].getComponent().getClassName());
        assertEquals(q.getString("_id"), started[0].getStringExtra("qid"));
        assertEquals("王丽华", started[0].getStringExtra("name"));
        assertEquals(1, started[0].getIntExtra("state", 0));
    }
}
