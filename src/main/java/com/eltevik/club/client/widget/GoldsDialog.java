/*
 * Shows a dialog in the VersionDialog style with caller-supplied text, a view image and a close
 * image. Tapping close dismisses it. Tapping view only reports "view" with the dialog to the
 * listener, which must dismiss it if wanted.
 */
package com.eltevik.club.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevik.club.client.R;

public class GoldsDialog extends Dialog implements View.OnClickListener {
    private ImageView ivView;
    private TextView tvText;

    /**
     * The constructor sets this, and onCreate copies it into the TextView when the dialog is first
     * created, so a null leaves the text empty.
     */
    private String text = null;

    private OnOKListener mOKListener;

    public interface OnOKListener {
        public void getDialogValue(String value, GoldsDialog dialog);
    }

    public GoldsDialog(Context context, String text, OnOKListener listener) {
        super(context, R.style.VersionDialog);
        this.text = text;
        mOKListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_golds);
        tvText = (TextView) findViewById(R.id.tv_text);
        tvText.setText(text);
        findViewById(R.id.iv_view).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                this.dismiss();
                break;
            case R.id.iv_view:
                // Unlike close, this branch leaves the dialog showing, so the listener decides
                // what happens to it.
                mOKListener.getDialogValue("view", GoldsDialog.this);
                break;

            default:
                break;
        }
    }
}
