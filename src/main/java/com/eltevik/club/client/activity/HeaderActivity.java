/*
 * Lets the user crop a chosen picture into a square and upload it as their avatar. onCreate reads
 * the "uri" and "from" extras, loads a scaled bitmap from either a parsed URI or a plain path
 * string, and shows it in a fixed-ratio crop view. Pressing select first makes sure
 * write-external-storage permission is held, then doSelectImage crops, scales to 100 by 100,
 * writes a PNG under the SD directory and hands that path to uploadHeader. The server reply sets
 * the activity result: 200 with a "refresh" extra on success, while cancel returns 500. Request
 * code 500 also links the permission request and the app settings screen back to their result
 * callbacks.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.BitmapScale;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PermissionUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.utils.Transfer;
import com.eltevik.club.client.widget.ConfirmDialog;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户上传头像之前处理图片
 */
public class HeaderActivity extends BaseActivity {
    /**
     * Holds the loaded picture shown for cropping; once select is pressed it is replaced by the
     * cropped and then scaled copy.
     */
    private Bitmap data = null;
    private Button ivCancel;
    private Button ivSelect;
    private CropImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_header);

        imageView = (CropImageView) findViewById(R.id.iv_image);
        // Equal width and height with a fixed ratio keep the crop frame square, so the cropped
        // bitmap already has the square shape it is scaled to later.
        imageView.setAspectRatio(10, 10);// 设置裁剪框的比例
        imageView.setFixedAspectRatio(true);//将裁剪框比例固定,如果为false则能自由拖动
        String uri = getIntent().getStringExtra("uri");
        String from = getIntent().getStringExtra("from");
        try {
            // "images" means the extra is a URI string that is parsed first; "photos" passes it to
            // PubUtil as a plain string; any other or missing value leaves data null.
            if ("images".equals(from)) {
                Uri imgUri = Uri.parse(uri);
                data = PubUtil.getScaleImage(this, imgUri, 500);
            } else if ("photos".equals(from)) {
                data = PubUtil.getScaleImage(this, uri, 500);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        ivCancel = (Button) findViewById(R.id.iv_cancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Result code 500 marks a cancel for the caller; the successful upload path sets
                // 200 instead.
                setResult(500, intent);
                finish();
            }
        });

        ivSelect = (Button) findViewById(R.id.iv_select);
        ivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission a request with code 500 is made, and the crop goes on
                // in onRequestPermissionsResult once it is granted.
                if (!PermissionUtil.hasPermiss(HeaderActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(HeaderActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 500);
                } else {
                    doSelectImage();
                }
            }
        });

        imageView.setImageBitmap(data);

        showStatusBar();
    }

    /**
     * Needs external storage; the same fixed file path under the SD directory's temp folder is
     * reused on every attempt.
     */
    private void doSelectImage() {
        if (PubUtil.hasSDCard()) {
            String result = PubUtil.getSDDir().toString() + "/temp/upheader.png";
            File file = new File(result);
            // Creates the temp folder on first use so the PNG write does not fail for a missing
            // parent directory.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // The crop is taken from the frame as it sits when select is pressed, then reduced to
            // 100 by 100 before saving.
            data = imageView.getCroppedImage();
            data = BitmapScale.scaleImage(data, 100, 100);
            // Only a successful write leads to the upload; otherwise a retry message is shown and
            // the screen stays open.
            if (PubUtil.bitMapToImage(data, result)) {
                uploadHeader(result);
            } else {
                PubUtil.show(HeaderActivity.this, "处理图片失败，请重试");
            }
        } else {
            PubUtil.show(this, "请插入SD卡");
        }
    }

    /**
     * Uploads only when both the stored uid and skey are present, with the uid in the URL path and
     * the skey as a form parameter; if either is missing the login screen is shown and nothing is
     * sent.
     */
    private void uploadHeader(String filePath) {
        String loginId = LoginUtil.getUid(HeaderActivity.this);
        String skey = LoginUtil.getSkey(HeaderActivity.this);
        if (loginId != null && skey != null) {
            HttpHelper helper = new HttpHelper();
            if (filePath != null) {
                // Shown right after the request is started and dismissed in both the success and
                // error callbacks.
                final LoadingDialog dialog = new LoadingDialog(this);
                helper.setCallBack(new HttpCallBack() {
                    @Override
                    public void success(final String result) {
                        // The callback touches the dialog, toasts and activity result, so the work
                        // is posted to the UI thread.
                        HeaderActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                try {
                                    JSONObject object = new JSONObject(result);
                                    // The reply's "type" field decides the outcome: "Error" shows
                                    // a failure toast and keeps the screen open, "Upload" counts
                                    // as success, and any other type or unparsable JSON only
                                    // closes the dialog.
                                    if ("Error".equals(object.getString("type"))) {
                                        PubUtil.show(HeaderActivity.this, "上传头像失败，请稍后再试");
                                    } else if ("Upload".equals(object.getString("type"))) {
                                        PubUtil.show(HeaderActivity.this, "上传成功");
                                        PubUtil.rmRandom(HeaderActivity.this);
                                        Intent intent = new Intent();
                                        intent.putExtra("result", "refresh");
                                        setResult(200, intent);
                                        // Besides the result extra for the caller, the shared
                                        // personal page is refreshed directly when one is
                                        // registered.
                                        if (Transfer.personalPager != null) {
                                            Transfer.personalPager.refresh();
                                        }
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void error(String error) {
                        HeaderActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // Network state picks the message: a generic upload failure when
                                // connected, the no-network text otherwise.
                                if (XPushReceiver.hasNetwork(HeaderActivity.this)) {
                                    PubUtil.show(HeaderActivity.this, "上传图片失败");
                                } else {
                                    PubUtil.show(HeaderActivity.this, PubUtil.ERR_NO_NETWORK);
                                }
                            }
                        });
                    }
                });
                helper.upload(ApiUrl.BASE_URL + "/client/user/upload/header/" + loginId, filePath, "skey=" + skey);
                dialog.show();
            }
        } else {
            LoginUtil.showLogin(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 500 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                showToAppSettting();
            } else {
                PubUtil.show(this, "获取权限成功");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles the storage request from the select button. Denied with no rationale to show, as
        // after "don't ask again", opens the settings prompt because the system will not ask
        // again; denied otherwise closes the activity; granted continues to crop and upload.
        if (requestCode == 500 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 请求被中断时结果为空
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                if (!showRationale) {
                    showToAppSettting();
                } else {
                    finish();
                }
            } else {
                doSelectImage();
            }
        }
    }

    /**
     * Only the "confirm" choice goes on to the settings screen; any other choice just closes the
     * dialog.
     */
    private void showToAppSettting() {
        String content = "请在-应用设置-权限-中\n允许示例应用使用存储空间权限";
        ConfirmDialog dialog = new ConfirmDialog(HeaderActivity.this, content, new ConfirmDialog.OnOKListener() {

            @Override
            public void getDialogValue(String confirm, ConfirmDialog dialog) {
                dialog.dismiss();
                if ("confirm".equals(confirm)) {
                    toAppSetting();
                }
            }
        });
        dialog.show();
    }

    // 跳转到APP详细设置界面
    private void toAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the details screen at this app, and code 500 sends the return
        // through onActivityResult for a new check.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 500);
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
