/*
 * Offers a title-less dialog with three text choices. The first two report a numeric choice to the
 * DialogCallBack and then dismiss the dialog. Cancel dismisses without calling back.
 */
package com.eltevik.club.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltevik.club.client.R;
import com.eltevik.club.client.callback.DialogCallBack;

public class ImageDialog extends Dialog {

    /**
     * The listeners are field initializers, but they read callBack only when clicked, which
     * happens after the constructor has stored it.
     */
    private View.OnClickListener tvTakePhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 1: 拍照
            callBack.select(1);
            // The callback runs before dismiss, so it sees the dialog still showing.
            ImageDialog.this.dismiss();
        }
    };
    private View.OnClickListener tvLocalUploadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 2: 本地上传
            callBack.select(2);
            ImageDialog.this.dismiss();
        }
    };
    private View.OnClickListener tvCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageDialog.this.dismiss();
        }
    };
    private TextView tvTakePhoto;
    private TextView tvLocalUpload;
    private TextView tvCancel;
    private DialogCallBack callBack;

    public ImageDialog(Context context, DialogCallBack callBack) {
        super(context);
        this.callBack = callBack;
        // This is requested in the constructor because it must come before setContentView in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image);
        tvTakePhoto = findViewById(R.id.tv_take_photo);
        tvLocalUpload = findViewById(R.id.tv_local_upload);
        tvCancel = findViewById(R.id.tv_cancel);

        // The TextViews exist only after setContentView, so their listeners are attached here
        // rather than in the constructor.
        tvTakePhoto.setOnClickListener(tvTakePhotoListener);
        tvLocalUpload.setOnClickListener(tvLocalUploadListener);
        tvCancel.setOnClickListener(tvCancelListener);
    }
}
