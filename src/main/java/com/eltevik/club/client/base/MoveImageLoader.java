/*
 * Lets the banner widget load its images through Glide, treating each path as a String URL; a path
 * of any other type fails the cast with a ClassCastException.
 */
package com.eltevik.club.client.base;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图图片加载器
 */
public class MoveImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load((String) path).into(imageView);
    }
}
