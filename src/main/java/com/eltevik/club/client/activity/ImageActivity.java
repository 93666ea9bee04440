/*
 * Shows one image from the "image" extra in a zoomable view. A non-empty "flag" extra shows a
 * delete text whose click returns result 700 with that flag under "result", and the image is
 * loaded with Glide. Without a flag the delete text is hidden and Universal Image Loader shows the
 * image, with a listener that opens and closes the loading dialog. The return button just
 * finishes.
 */
package com.eltevik.club.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.widget.ZoomImageView;

/**
 * 查看图片大图
 */
public class ImageActivity extends BaseActivity {

    private ZoomImageView zoomImageView;
    /**
     * Identifier handed back on delete; whether it is empty also picks the image loader and
     * whether deleting is offered.
     */
    private String flag;
    private TextView tvDelete;
    private ImageButton btnReturn;
    private View.OnClickListener tvDeleteListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("result", flag);
            // 700 is the code the caller sees for a delete; leaving by back or the return button
            // sets no result here.
            setResult(700, intent);
            finish();
        }
    };

    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private LoadingDialog dialog;
    /**
     * Opens the loading dialog when a load starts and dismisses it on failure, completion or
     * cancel. It is passed only on the no-flag path, so the Glide path shows no dialog.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (dialog != null) {
                dialog.show();
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        flag = getIntent().getStringExtra("flag");
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        if (!PubUtil.isEmpty(flag)) {
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(tvDeleteListener);
        } else {
            tvDelete.setVisibility(View.GONE);
        }

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        dialog = new LoadingDialog(this);
        zoomImageView = (ZoomImageView) findViewById(R.id.ziv_image);

        // onCreate already runs on the UI thread, so this Runnable is executed at once rather than
        // queued.
        ImageActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String image = getIntent().getStringExtra("image");
                // Same flag test as for the delete text: flagged images go through Glide, others
                // through Universal Image Loader with Config.NORMAL_IMG_OPTION and the dialog
                // listener.
                if (!PubUtil.isEmpty(flag)) {
                    Glide.with(ImageActivity.this).load(image).
                            into(zoomImageView);
                } else {
                    ImageLoader.getInstance().displayImage(image, zoomImageView, Config.NORMAL_IMG_OPTION,
                            imageLoadingListener);
                }
            }
        });

        showStatusBar();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
