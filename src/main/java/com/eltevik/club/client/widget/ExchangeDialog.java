/*
 * Shows a title-less dialog on a transparent window with a message and one confirm button. The
 * message is a built-in exchange-success text unless the second constructor supplies one. Pressing
 * confirm hands "confirm" and the dialog to the caller's listener. The class never dismisses
 * itself, so closing it is left to that listener or to cancelling, such as with the back key.
 */
package com.eltevik.club.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltevik.club.client.R;

/**
* @Title: ExchangeDialog.java
* @Package com.eltevik.club.client.widget
* @Description: 兑换成功界面
*/
public class ExchangeDialog extends Dialog implements
        android.view.View.OnClickListener {

    private String content = "兑换成功";
    private TextView tvContent;
    private OnOKListener mOKListener;

    public interface OnOKListener {
        public void getDialogValue(String value, ExchangeDialog dialog);
    }

    public ExchangeDialog(Context context, OnOKListener listener) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mOKListener = listener;
    }

    /**
     * This has the same window setup as the other constructor, with the default message replaced;
     * the text reaches the TextView only once onCreate runs.
     */
    public ExchangeDialog(Context context, String content, OnOKListener listener) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.content = content;
        mOKListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exchange);
        tvContent = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        tvContent.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Nothing else happens on confirm, so a listener that does not dismiss leaves the
                // dialog up.
                mOKListener.getDialogValue("confirm", ExchangeDialog.this);
                break;

            default:
                break;
        }
    }
}
