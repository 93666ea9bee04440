/*
 * Reports the device brand string taken from android.os.Build.
 */
package com.eltevik.club.client.utils;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtil {

    /**
     * 手机厂商，如 Xiaomi
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
