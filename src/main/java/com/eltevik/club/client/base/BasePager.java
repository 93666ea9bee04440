/*
 * Base for the main-screen tab pages: it holds the owning activity and an empty FrameLayout that
 * subclasses fill and expose through getRootView. The initData, onResume and onDestroy hooks do
 * nothing by default and are called by the hosting screen.
 */
package com.eltevik.club.client.base;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 主界面标签页基类
 */
public abstract class BasePager {
    protected Activity mActivity;
    protected FrameLayout flContent;

    public BasePager(Activity activity) {
        mActivity = activity;
        flContent = new FrameLayout(activity);
    }

    public void initData() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public View getRootView() {
        return flContent;
    }
}
