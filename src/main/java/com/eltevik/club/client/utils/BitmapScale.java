/*
 * Resizes a bitmap to exact dimensions with filtering, and returns null when given a null bitmap.
 */
package com.eltevik.club.client.utils;

import android.graphics.Bitmap;

/**
 * 图片缩放
 */
public class BitmapScale {

    public static Bitmap scaleImage(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
