/*
 * Starts a TakePhoto capture or gallery pick with the library's default compression config; the
 * picked image comes back through TakePhoto's own result callbacks, not from these methods.
 */
package com.eltevik.club.client.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;

import java.io.File;

/**
 * 拍照或从相册选一张图，压缩成临时文件（上传后由调用者删除）
 */
public class PhotoHelper {

    public void takePhoto(View view, TakePhoto takePhoto) {
        Context context = view.getContext();
        File dir = new File(context.getCacheDir(), "photo");
        dir.mkdirs();
        // The capture target is a timestamp-named file in the cache's photo folder.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        // getUriForFile throws IllegalArgumentException unless the app's ".fileprovider" authority
        // is configured to cover this cache folder.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        takePhoto.onEnableCompress(CompressConfig.ofDefaultConfig(), false);
        takePhoto.onPickFromCapture(uri);
    }

    public void selectImage(View view, TakePhoto takePhoto) {
        takePhoto.onEnableCompress(CompressConfig.ofDefaultConfig(), false);
        takePhoto.onPickFromGallery();
    }
}
