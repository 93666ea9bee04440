/*
 * Shows a title-less dialog on a transparent window with a message and confirm and cancel buttons.
 * The message is a built-in delete prompt unless the second constructor supplies one. Cancel
 * closes the dialog itself. Confirm only passes "confirm" and the dialog to the caller's listener,
 * which must dismiss it when done.
 */
package com.eltevik.club.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltevik.club.client.R;

public class ConfirmDialog extends Dialog implements
        android.view.View.OnClickListener {

    private String content = "确认删除么？";
    private TextView tvContent;
    private OnOKListener mOKListener;

    public interface OnOKListener {
        public void getDialogValue(String value, ConfirmDialog dialog);
    }

    /**
     * Both constructors request the no-title feature here because a Dialog accepts it only before
     * setContentView, which runs later in onCreate.
     */
    public ConfirmDialog(Context context, OnOKListener listener) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mOKListener = listener;
    }

    public ConfirmDialog(Context context, String content, OnOKListener listener) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.content = content;
        mOKListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        tvContent = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        tvContent.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The dialog stays open here; the listener receives it so that it can dismiss it.
                mOKListener.getDialogValue("confirm", ConfirmDialog.this);
                break;
            case R.id.btn_cancel:
                this.dismiss();
                break;

            default:
                break;
        }
    }
}
