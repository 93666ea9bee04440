// Stand-in for umeng social share: nothing is sent; share() reports onStart, then onError (no share client here)
// unless a test has set a successful result.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener listener;

    private static boolean testShared;

    /** For tests only: later shares report onResult (true) or onError (false, the default). */
    public static void setShareResultForTest(boolean shared) {
        testShared = shared;
    }

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener == null) {
            return;
        }
        // Sends nothing and never calls onCancel, unlike the real ShareAction, which opens the
        // platform's client.
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (testShared) {
                    listener.onResult(platform);
                } else {
                    listener.onError(platform, new IllegalStateException("no share client"));
                }
            }
        });
    }
}
