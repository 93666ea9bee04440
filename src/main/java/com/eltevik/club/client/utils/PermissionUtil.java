/*
 * Reports whether one named runtime permission is currently granted to the app, using the support
 * library's compat check.
 */
package com.eltevik.club.client.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限检查
 */
public class PermissionUtil {

    public static boolean hasPermiss(Context ctx, String permission) {
        return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
