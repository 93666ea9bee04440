/*
 * Sends push-service calls by device brand: on Xiaomi devices MiPushClient sets the logged-in uid
 * as alias and subscribes to the "client" topic, clears notifications, or unregisters; other
 * brands do nothing.
 */
package com.eltevik.club.client.utils;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

public class ThirdPushUtil {
    /**
     * 初始化三方推送,仅在已登录时生效
     */
    public static void initPush(Activity activity){
        // Without a login there is no uid to use as the alias, so nothing is registered.
        if(!PubUtil.isLogin(activity)){
            return;
        }
        String device = DeviceUtil.getDeviceBrand();
        if("Xiaomi".equalsIgnoreCase(device)){
            MiPushClient.setAlias(activity, LoginUtil.getUid(activity),null);
            MiPushClient.subscribe(activity, "client", null);
        }else if("HONOR".equalsIgnoreCase(device)){
        }
    }

    public static void clearNotify(Activity activity) {
        String device = DeviceUtil.getDeviceBrand();
        if ("Xiaomi".equalsIgnoreCase(device)) {
            MiPushClient.clearNotification(activity);
        }
    }

    public static void unRegisterPush(Context ctx){
        String device = DeviceUtil.getDeviceBrand();
        if ("Xiaomi".equalsIgnoreCase(device)) {
            MiPushClient.unregisterPush(ctx);
        } else if ("HONOR".equalsIgnoreCase(device)) {

        }
    }
}
