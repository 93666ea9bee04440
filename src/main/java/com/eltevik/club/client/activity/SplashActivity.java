/*
 * Shows the splash layout, initialises the shared image loader once per process, then after a
 * fixed delay picks the next screen. The guide opens while the "is_guide" preference is false.
 * Otherwise, the login screen opens unless PubUtil.isLogin reports a session, and failing both the
 * main screen opens. A "notification" bundle from the launching intent is passed on only to the
 * main screen. The pending callback is removed in onDestroy so a destroyed splash never starts
 * anything, and analytics resume and pause are reported in step with the lifecycle.
 */
package com.eltevik.club.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.PubUtil;

/**
 * 启动界面：初始化图片加载器，首次启动进入向导，否则进入登录或主界面
 */
public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds handed to postDelayed, so the next screen opens one second after
     * onCreate.
     */
    private static final int SPLASH_TIME = 1000;

    private Handler handler = new Handler();

    /**
     * Runs once on the main thread after the delay; the branches are checked in order, so an
     * unfinished guide wins even for a logged-in user.
     */
    private Runnable startNext = new Runnable() {
        @Override
        public void run() {
            if (!PrefUtil.getBoolean("is_guide", false, SplashActivity.this)) {
                startActivity(new Intent(SplashActivity.this, GuideActivity.class));
            } else if (!PubUtil.isLogin(SplashActivity.this)) {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            } else {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                // Only the main-screen branch reads this extra; the guide and login branches open
                // without it, so the bundle is not carried to them.
                Bundle notification = getIntent().getBundleExtra("notification");
                if (notification != null) {
                    intent.putExtra("notification", notification);
                }
                startActivity(intent);
            }
            // Closing the splash keeps it off the back stack, so pressing back on the next screen
            // does not return here.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The loader is a process-wide singleton that may already be set up; the check makes later
        // launches reuse the existing configuration instead of initialising it again.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        handler.postDelayed(startNext, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending callback if the activity is destroyed within the delay, so a closed
        // splash does not go on to start another screen.
        handler.removeCallbacks(startNext);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so analytics can time each visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
