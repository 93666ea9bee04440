/*
 * A singleton that starts the message polling service when the user is logged in and stops it on
 * exit. checkInit must run before startPush or destroy, otherwise both do nothing.
 */
package com.eltevik.club.client.xpush.core;

import android.content.Context;
import android.content.Intent;

import com.eltevik.club.client.service.PushService;
import com.eltevik.club.client.utils.PubUtil;

/**
 * 推送入口：登录后启动消息轮询服务 PushService，退出时停止
 */
public enum XPush {
    ME;

    private Context context;

    public XPush checkInit(Context ctx) {
        // Keeps only the application context, so the long-lived singleton does not hold the
        // caller's activity.
        context = ctx.getApplicationContext();
        return this;
    }

    public void startPush() {
        // Nothing is started before checkInit or while the user is logged out.
        if (context != null && PubUtil.isLogin(context)) {
            context.startService(new Intent(context, PushService.class));
        }
    }

    public void destroy() {
        if (context != null) {
            context.stopService(new Intent(context, PushService.class));
        }
    }
}
