/*
 * A LinearLayout created in code that only stores the DialogCallBack it is given; its constructor
 * inflates no layout and adds no child views.
 */
package com.eltevik.club.client.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevik.club.client.callback.DialogCallBack;

public class ImageSelectView extends LinearLayout {

    private ImageView ivWxShare, ivQuanShare, ivQQShare;
    private TextView tvCancel;

    private DialogCallBack callBack;

    public ImageSelectView(Context context, DialogCallBack callBack) {
        super(context);
        this.callBack = callBack;
    }
}
