/*
 * Shows the single new-message notification and clears notifications. checkInit must run first: it
 * takes the NotificationManager and, from Android O on, creates the channel. Without it, notify
 * and cleanAll do nothing. Tapping the notification sends the caller's openIntent as a broadcast
 * restricted to this app.
 */
package com.eltevik.club.client.xpush.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.eltevik.club.client.R;
import com.eltevik.club.client.xpush.entity.XMsg;
import com.eltevik.club.client.xpush.util.XMsgUtil;

/**
 * 通知栏消息
 */
public enum Notifications {
    ME;

    /**
     * The channel id is used both when creating the channel and when building each notification,
     * so the two must match.
     */
    private static final String CHANNEL_ID = "answer";
    private Context context;
    private NotificationManager manager;

    public void checkInit(Context ctx) {
        Context app = ctx.getApplicationContext();
        // Re-initialises only when the application context differs, so repeated calls do not
        // recreate the channel.
        if (context != app) {
            context = app;
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from Android O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, XMsgUtil.MSG_TITLE,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    /**
     * 显示新消息通知（固定ID，新的替换旧的），点击时向本应用发送 openIntent 广播
     */
    public void notify(XMsg msg, Intent openIntent) {
        // Before checkInit there is no manager, so nothing is shown.
        if (manager == null) {
            return;
        }
        // Limits the click broadcast to receivers in this app.
        openIntent.setPackage(context.getPackageName());
        // The fixed request code plus FLAG_UPDATE_CURRENT reuse one PendingIntent and replace its
        // extras with the latest openIntent. FLAG_IMMUTABLE stops the sender from being altered.
        PendingIntent pending = PendingIntent.getBroadcast(context, XMsgUtil.MSG_NOTIF_ID, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }
        builder.setSmallIcon(R.drawable.ic_none_image).setContentTitle(XMsgUtil.MSG_TITLE)
                .setContentText(XMsgUtil.MSG_SHORT).setTicker(XMsgUtil.MSG_SHORT)
                .setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).setContentIntent(pending);
        // The fixed id replaces any earlier message notification rather than adding another.
        manager.notify(XMsgUtil.MSG_NOTIF_ID, builder.build());
    }

    public void cleanAll() {
        if (manager != null) {
            // Removes every notification this app has posted, not only the message one.
            manager.cancelAll();
        }
    }
}
