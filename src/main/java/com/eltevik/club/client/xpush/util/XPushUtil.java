/*
 * Delegates the background check to PubUtil.
 */
package com.eltevik.club.client.xpush.util;

import android.content.Context;

import com.eltevik.club.client.utils.PubUtil;

/**
 * 推送工具
 */
public class XPushUtil {

    public static boolean isBackground(Context ctx) {
        return PubUtil.isBackground(ctx);
    }
}
