/*
 * Inflates dialog_loading under the LoadingDialog style and sets it as content in the constructor,
 * so the dialog is ready to show right after creation. A touch outside its window does not close
 * it.
 */
package com.eltevik.club.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevik.club.client.R;

/**
 * 加载进度条对话框
 */
public class LoadingDialog extends Dialog {
    private Context mContext;
    private LayoutInflater inflater;
    private TextView tvLoading;
    private ImageView ivLoading;
    private String mText;

    public void setText(String text) {
        mText = text;
    }

    public LoadingDialog(Context ctx) {
        super(ctx, R.style.LoadingDialog);
        mContext = ctx;
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);
        setContentView(view);
    }
}
