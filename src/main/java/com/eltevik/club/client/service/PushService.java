/*
 * Polls the server for the logged-in user's messages on a background thread and passes each batch
 * of "Answer" messages to XMsgUtil.broadMessage. onCreate prepares the notification, reads uid and
 * skey, starts PushThread and publishes the instance in Transfer.pushService. onStartCommand notes
 * a start time and replaces the thread only once it has died, and onDestroy stops the loop and
 * logs how long the service ran. The polling thread and the main thread share the stop flag, the
 * pushThread reference and one reusable Intent.
 */
package com.eltevik.club.client.service;

import com.eltevik.club.client.cons.ApiUrl;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.eltevik.club.client.R;
import com.eltevik.club.client.activity.SplashActivity;
import com.eltevik.club.client.entity.PushMsg;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.Transfer;
import com.eltevik.club.client.xpush.entity.XMsg;
import com.eltevik.club.client.xpush.notify.Notifications;
import com.eltevik.club.client.xpush.util.XMsgUtil;

/**
 * 推流服务类
 *      轮询获取服务端的消息数据，并将消息以广播的形式发送给推流消息接收器
 * 该服务在启动时，启动推流线程
 */
public class PushService extends Service {
    public static final int NOTIF_ID = 1024;
    public static final String MSG_TITLE = "母婴助手客户端";
    public static final String MSG_SHORT = "您有新消息，请注意查收!";
    /**
     * One Intent is reused for every batch, so its "msg" extra is overwritten each time and holds
     * the latest raw result.
     */
    private Intent intent = new Intent("com.eltevik.club.client.MSGRECEIVER");
    private PushThread pushThread;
    private NotificationManager mNotifManager;
    private Notification mChatNotification;
    private MediaPlayer player;
    /**
     * Reset on each onStartCommand and read in onDestroy. With start at 10000 ms and end at 135900
     * ms, the log shows 125 seconds, because the division truncates.
     */
    private long start;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initNotify();
        Notifications.ME.checkInit(getApplicationContext());
        // The thread keeps these values for its whole life. Fresh ones are read only when
        // onStartCommand builds a replacement thread.
        String uid = LoginUtil.getUid(getApplicationContext());
        String skey = LoginUtil.getSkey(getApplicationContext());
        //启动推送消息线程
        pushThread = new PushThread();
        pushThread.setUid(uid);
        pushThread.setSkey(skey);
        pushThread.start();
        //保存服务实例
        Transfer.pushService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        start = System.currentTimeMillis();

        // onStartCommand can run many times, and replacing only a dead thread keeps a single
        // poller running.
        if(!pushThread.isAlive()){
            //推送消息线程已停止时重新启动
            String uid = LoginUtil.getUid(getApplicationContext());
            String skey = LoginUtil.getSkey(getApplicationContext());
            pushThread = new PushThread();
            pushThread.setUid(uid);
            pushThread.setSkey(skey);
            pushThread.start();
        }
        Log.e("PushService","startCommand已执行");
        // START_STICKY asks Android to recreate the service after it is killed, which leads back
        // here and revives the poller.
        return Service.START_STICKY;
    }

    public boolean isAlive(){
        return pushThread != null && pushThread.isAlive();
    }

    /**
     *
     * 推流线程，循环获取推送消息
     *
     */
    class PushThread extends Thread {
        //轮循标志
        private volatile boolean flag = true;
        private String uid;
        private String skey;

        /**
         * onDestroy calls this from the main thread. Because the flag is volatile, run sees false
         * at its next check and leaves the loop.
         */
        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setSkey(String skey) {
            this.skey = skey;
        }

        @Override
        public void run() {
            // Each pass blocks in syncGet on a fresh HttpHelper and handles the result before the
            // "error" check. The thread then waits 200 ms, or 2200 ms in all after an "error"
            // result.
            while (flag) {
                HttpHelper helper = new HttpHelper();
                helper.setTimeout(30);
                try {
                    String result = helper.syncGet(ApiUrl.BASE_URL + "/message/user/check/" + uid, "skey=" + skey);
                    Log.e("####PUSH SERVICE##","接受到消息："+result);
                    hanleMessage(result);
                    if("error".equals(result)){
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    Thread.sleep(200);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                } catch (Exception e) {
                    Log.e("####PUSH SERVICE##", "接受消息异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    private void hanleMessage(String result){
        Log.e("####PUSH SERVICE##", "开始处理推送消息");
        // Null becomes an empty string, so ErrUtil.hasError and the parser get a non-null value.
        if(result == null){
            result = "";
        }
        if (ErrUtil.hasError(result)) {
            Log.e("####PUSH SERVICE##", "消息带有错误:" + result);
        } else {
            try{
                PushMsg msg = EntityUtil.toPushMsg(result);
                Log.e("####PUSH SERVICE##", "解析消息成功");
                // Only a message with a non-null value and a type exactly equal to "Answer" is
                // delivered. Any other result is dropped.
                if (msg != null && msg.getValue() != null) {
                    if("Answer".equals(msg.getType())) {
                        // Value and src are parallel comma lists. With value "q1,q2,q3" and src
                        // "doctor,cluber", the batch is q1/doctor, q2/cluber and q3 with an empty
                        // src. A null src throws and is caught below, which drops the whole batch.
                        String[] msgArr = msg.getValue().split(",");
                        String[] srcArr = msg.getSrc().split(",");
                        // The batch goes to XMsgUtil.broadMessage, which stores it, then notifies
                        // in the background, or sounds and broadcasts each message in front.
                        XMsg[] xmsg = new XMsg[msgArr.length];
                        for (int i = 0; i < msgArr.length; i++) {
                            xmsg[i] = new XMsg();
                            xmsg[i].setQid(msgArr[i]);
                            xmsg[i].setSrc(srcArr.length > i ? srcArr[i] : "");
                        }
                        intent.putExtra("msg", result);
                        XMsgUtil.broadMessage(getApplicationContext(), xmsg, intent);
                    }
                }
            }catch (Exception e1){
                Log.e("####PUSH SERVICE##", "解析消息异常" + e1.getMessage());
                e1.printStackTrace();
            }
        }
    }

    /**
     * Stops and releases any earlier player before creating the next one, so only one MediaPlayer
     * is held at a time.
     */
    public void playSound() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        player = MediaPlayer.create(this, R.raw.qq);
        if (!player.isPlaying()) {
            player.start();
        } else {
            player.reset();
        }
    }

    /**
     * 初始化消息通知
     */
    private void initNotify() {
        // Builds the notification once per service, with sound and vibration defaults and a tap
        // action that opens SplashActivity.
        mNotifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        int smallIcon = R.drawable.ic_none_image;
        Bitmap largeIcon = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_none_image)).getBitmap();
        Intent intentAction = new Intent(getApplicationContext(), SplashActivity.class);
        mBuilder.setLargeIcon(largeIcon).setSmallIcon(smallIcon).setContentTitle(MSG_TITLE).setContentText(MSG_SHORT)
                .setTicker(MSG_SHORT).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentIntent(PendingIntent.getActivity(this, 0, intentAction, 0));
        mChatNotification = mBuilder.build();
    }

    @Override
    public void onDestroy() {
        // Clearing the flag ends the loop at its next check, and the interrupt wakes the thread
        // from either sleep so that run exits. The main thread then waits one second before
        // logging whether the thread is still alive.
        if (pushThread != null) {
            pushThread.setFlag(false);
            pushThread.interrupt();
        }
        try{
            Thread.sleep(1000L);
        }catch (InterruptedException e){
            e.printStackTrace();
        }
        Log.e("####PUSH SERVICE##", "==============>聊天线程当前状态" + pushThread.isAlive());

        long end = System.currentTimeMillis();
        Log.e("####PUSH SERVICE##", "==============>服务被杀死，运行了" + ((end - start)/1000) + "秒");

        super.onDestroy();
    }
}
