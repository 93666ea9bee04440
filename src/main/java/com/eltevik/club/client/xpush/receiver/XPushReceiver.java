/*
 * Receives the notification-click broadcast and opens the last saved question. It reads the
 * question id and source from preferences, not from the intent. It also offers a static check for
 * an active connection.
 */
package com.eltevik.club.client.xpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.xpush.util.XMsgUtil;

/**
 * 推送接收器：点击新消息通知（NOTIFICATION_OPENED）时打开保存的问题；网络状态
 */
public class XPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Whatever was saved last is opened. Each value is null when nothing was saved.
        XMsgUtil.lauchAndOpenMessage(context, PrefUtil.getString(XMsgUtil.MSG_SAVE_QID, null, context),
                PrefUtil.getString(XMsgUtil.MSG_SAVE_SRC, null, context));
    }

    public static boolean hasNetwork(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both yield false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
