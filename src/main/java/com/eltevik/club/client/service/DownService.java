/*
 * Runs as a started service that downloads one file per start request to PubUtil.APK_PATH on its
 * own thread and mirrors progress in an ongoing notification. On success it opens the installer
 * directly and also from the notification. Each start passes its own id to stopSelf when its
 * download ends, so the service stops once the latest request has finished.
 */
package com.eltevik.club.client.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.eltevik.club.client.R;
import com.eltevik.club.client.utils.PubUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包到 PubUtil.APK_PATH，通知栏显示下载进度，完成后打开安装界面
 */
public class DownService extends Service {

    private static final String CHANNEL_ID = "download";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent carries no url, so nothing is started; START_NOT_STICKY keeps the system
        // from restarting the service after it is killed.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // When the extra is absent, the notification id defaults to 0x400; every update reuses
        // this id, so each notify replaces the same notification.
        final int nid = intent.getIntExtra("nid", 0x400);
        final String title = intent.getStringExtra("title");
        final String url = intent.getStringExtra("url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(nid, title, url);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void download(int nid, String title, String url) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        // From API 26 a notification must name an existing channel; creating a channel that
        // already exists leaves it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(CHANNEL_ID);
        }
        builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText("正在下载 0%")
                .setProgress(100, 0, false).setOngoing(true);
        manager.notify(nid, builder.build());

        File file = new File(PubUtil.APK_PATH);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                // getContentLength returns -1 when the server sends no length, and in that case
                // the progress stays at 0 until the download completes.
                long total = conn.getContentLength();
                long done = 0;
                int shown = 0;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // Example: a total of 2,000,000 with 500,000 done gives 25; the
                        // notification is rebuilt only when the percent rises, so at most 100
                        // updates are posted.
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress > shown) {
                            shown = progress;
                            builder.setProgress(100, progress, false).setContentText("正在下载 " + progress + "%");
                            manager.notify(nid, builder.build());
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The partial file is removed, the notification becomes dismissible with a failure
            // text, and the installer is not opened.
            file.delete();
            builder.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true).setContentText("下载失败");
            manager.notify(nid, builder.build());
            return;
        }

        Intent install = PubUtil.apkIntent(file, this);
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 onward;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
        builder.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true).setContentText("下载完成，点击安装")
                .setContentIntent(PendingIntent.getActivity(this, 0, install,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(nid, builder.build());
        startActivity(install);
    }
}
