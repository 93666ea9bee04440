/*
 * Defines six shared Universal Image Loader display presets, each built once when the class loads.
 * Every preset shows the same drawable while loading, for an empty URI and on failure, so a
 * missing picture appears as that placeholder rather than as a blank. Four presets crop the bitmap
 * to a circle with a white stroke of width 5. NORMAL_IMG_OPTION draws the bitmap unchanged, and
 * CIRCLE_RADIUS_OPTION rounds its corners with radius 18. All presets cache in memory and on disk
 * except HEADER_NOCACHE_OPTION, which turns both caches off so that each display loads the image
 * again, and every preset applies EXIF orientation.
 */
package com.eltevik.club.client.config;

import android.graphics.Color;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.eltevik.club.client.R;

public class Config {
    /**
     * Packed ARGB int in the layout Android's Color class reads; the top byte ff is the alpha, so
     * the color is fully opaque.
     */
    public static final int STATUS_COLOR = 0xfff264ab;
    /**
     * Kept as a separate plain int; nothing in this class combines it with STATUS_COLOR.
     */
    public static final int STATUS_ALPHA = 50;

    /**
     * 图片圆形显示
     */
    public static final DisplayImageOptions CIRCLE_IMG_OPTION = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_none_image)
            .showImageForEmptyUri(R.drawable.ic_none_image)
            .showImageOnFail(R.drawable.ic_none_image).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
            .build();
    /**
     * 图片常规显示
     */
    public static final DisplayImageOptions NORMAL_IMG_OPTION = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_none_image)
            .showImageForEmptyUri(R.drawable.ic_none_image)
            .showImageOnFail(R.drawable.ic_none_image).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .build();

    /**
     * 头像图片圆形显示
     */
    public static final DisplayImageOptions HEADER_IMG_OPTION = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_none_header)
            .showImageForEmptyUri(R.drawable.ic_none_header)
            .showImageOnFail(R.drawable.ic_none_header).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
            .build();
    /**
     * 头像展示_不缓存
     */
    public static final DisplayImageOptions HEADER_NOCACHE_OPTION = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_none_header)
            .showImageForEmptyUri(R.drawable.ic_none_header)
            .showImageOnFail(R.drawable.ic_none_header).cacheInMemory(false)
            .cacheOnDisk(false).considerExifParams(true)
            .displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
            .build();

    /**
     * 医生图标
     */
    public static final DisplayImageOptions DOCTOR_IMG_OPTION = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_none_doctor)
            .showImageForEmptyUri(R.drawable.ic_none_doctor)
            .showImageOnFail(R.drawable.ic_none_doctor).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
            .build();

    /**
     * 风格有圆角的图片
     */
    public static final DisplayImageOptions CIRCLE_RADIUS_OPTION = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_none_image)
            .showImageForEmptyUri(R.drawable.ic_none_image)
            .showImageOnFail(R.drawable.ic_none_image)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(18))
            .build();

}
