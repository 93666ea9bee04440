package com.eltevik.club.client.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.eltevik.club.client.config.Config;

import qiu.niorgai.StatusBarCompat;

/**
 * 界面基类
 */
public class BaseActivity extends Activity {

    /**
     * Tints the status bar with the colour and alpha from Config. Subclasses call this after
     * setContentView.
     */
    protected void showStatusBar() {
        StatusBarCompat.setStatusBarColor(this, Config.STATUS_COLOR, Config.STATUS_ALPHA);
    }

    /**
     * Static, so any listener can call it with the view it was given. A missing input service is
     * skipped.
     */
    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
