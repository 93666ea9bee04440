/*
 * Collects a patient's age, a question of at least ten characters and up to three pictures, then
 * posts the question for the doctor whose id came in the launching intent. Each picture slot is
 * named by a string key held in current, which the picker callbacks, the preview result and the
 * upload chain all share. Tapping save sends message 1 to the handler. Each handler step uploads
 * one slot's local file, and each successful or skipped upload sends the next message, so slots
 * one, two and three are handled in order before message 4 calls submitData. A successful post
 * returns result code 200 with a success extra and finishes the activity.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jph.takephoto.model.TResult;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.callback.DialogCallBack;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PermissionUtil;
import com.eltevik.club.client.utils.PhotoHelper;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.ConfirmDialog;
import com.eltevik.club.client.widget.ImageDialog;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.widget.UploadDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the photo base activity: getTakePhoto() is inherited from it, and picker outcomes arrive
 * through the overridden takeSuccess, takeFail and takeCancel.
 */
public class AskDoctorActivity extends BasePhotoActivity {

    /**
     * Doctor id read from the did extra in onCreate and sent as the rid parameter of the question
     * post.
     */
    private String did;

    private EditText edtAge;
    private EditText edtContent;
    private RelativeLayout rlImageOne;
    private RelativeLayout rlImageTwo;
    private RelativeLayout rlImageThree;
    private ImageView ivImageOne;
    private ImageView ivImageTwo;
    private ImageView ivImageThree;
    private ImageView ivShowOne;
    private ImageView ivShowTwo;
    private ImageView ivShowThree;
    private TextView tvAddOne;
    private TextView tvAddTwo;
    private TextView tvAddThree;
    private TextView tvTitle;
    private TextView tvCount;
    private Button btnSave;
    private ImageButton btnReturn;

    /**
     * Compressed local file paths of the picked pictures, one per slot. An empty value means the
     * slot has no picture; the preview screen's removal result sets it back to an empty string.
     */
    private String localOne;
    private String localTwo;
    private String localThree;
    /**
     * Server URLs returned by the upload endpoint for each slot. When previewing, a non-empty URL
     * is used instead of the local path. These URLs, not the local paths, are what submitData
     * joins into the attach parameter.
     */
    private String imageOne;
    private String imageTwo;
    private String imageThree;
    /**
     * Key of the slot being picked or uploaded: one, two or three. Picker results and upload
     * replies are routed by this value, so it must be set before a picker or upload starts.
     */
    private String current = "one";

    /**
     * Created in onCreate; it must exist before any slot click reaches takePhoto or selectImage.
     */
    private PhotoHelper photoHelper;

    /**
     * Shared by all three slot layouts. A slot that already has a local picture opens the preview
     * screen with request code 700. An empty slot goes on to the storage permission check and then
     * to the camera-or-gallery dialog.
     */
    private View.OnClickListener imageSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getId() == rlImageOne.getId()) {
                current = "one";
                if (!PubUtil.isEmpty(localOne)) {
                    Intent intent = new Intent(AskDoctorActivity.this, ImageActivity.class);
                    // The uploaded URL is used in preference to the local path. After a successful
                    // upload deletes the local file, the preview can still show the picture.
                    intent.putExtra("image", PubUtil.isEmpty(imageOne) ? localOne : imageOne);
                    // The flag comes back as the result extra when the picture is removed, and
                    // onActivityResult uses it to choose which slot to clear.
                    intent.putExtra("flag", "one");
                    startActivityForResult(intent, 700);
                    return;
                }
            } else if (v.getId() == rlImageTwo.getId()) {
                current = "two";
                if (!PubUtil.isEmpty(localTwo)) {
                    Intent intent = new Intent(AskDoctorActivity.this, ImageActivity.class);
                    intent.putExtra("image", PubUtil.isEmpty(imageTwo) ? localTwo : imageTwo);
                    intent.putExtra("flag", "two");
                    startActivityForResult(intent, 700);
                    return;
                }
            } else if (v.getId() == rlImageThree.getId()) {
                current = "three";
                if (!PubUtil.isEmpty(localThree)) {
                    Intent intent = new Intent(AskDoctorActivity.this, ImageActivity.class);
                    intent.putExtra("image", PubUtil.isEmpty(imageThree) ? localThree : imageThree);
                    intent.putExtra("flag", "three");
                    startActivityForResult(intent, 700);
                    return;
                }
            }
            // Picking needs write-storage permission. Without it, the request goes out with code
            // 500, and onRequestPermissionsResult shows the picker dialog once permission is
            // granted.
            if (!PermissionUtil.hasPermiss(AskDoctorActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(AskDoctorActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 500);
            } else {
                ImageDialog dialog = new ImageDialog(AskDoctorActivity.this, new DialogCallBack() {
                    @Override
                    public void select(int idx) {
                        // Index 1 starts the camera and index 2 the gallery; any other index does
                        // nothing.
                        switch (idx) {
                            case 1:
                                takePhoto(v);
                                break;
                            case 2:
                                selectImage(v);
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.show();
            }
        }
    };

    /**
     * Runs the save sequence on the thread that created it. Messages 1 to 3 set current and upload
     * that slot; message 4 posts the question. Each step is started by the one before it, so only
     * one upload runs at a time. Example: if only slot two has a picture, message 1 finds localOne
     * empty and sends 2. Message 2 uploads localTwo, and its success sends 3. Message 3 finds
     * localThree empty and sends 4, which submits.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    current = "one";
                    uploadImage(localOne);
                    break;
                case 2:
                    current = "two";
                    uploadImage(localTwo);
                    break;
                case 3:
                    current = "three";
                    uploadImage(localThree);
                    break;
                case 4:
                    submitData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks age and content length before any upload, so invalid input never starts the upload
     * chain. Content needs at least 10 characters, so 9 characters shows the length message and
     * uploads nothing.
     */
    private View.OnClickListener btnSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String age = edtAge.getText().toString();
            String content = edtContent.getText().toString();
            if (PubUtil.isEmpty(age)) {
                PubUtil.show(AskDoctorActivity.this, "年龄不能为空");
            } else if (content.length() < 10) {
                PubUtil.show(AskDoctorActivity.this, "至少10个字符");
            } else {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }
    };

    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Reads the doctor id and name extras, puts the name in the title, binds the views, wires the
     * click listeners and creates the photo helper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_doctor);
        did = getIntent().getStringExtra("did");
        String name = getIntent().getStringExtra("name");
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("咨询-" + name);
        edtAge = findViewById(R.id.edt_age);
        tvCount = findViewById(R.id.tv_count);
        edtContent = findViewById(R.id.edt_content);
        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many of 300 characters remain; for example, 25 typed characters
                // display 275. This watcher only updates the counter text.
                int length = edtContent.getText().length();
                tvCount.setText("剩余" + (300 - length) + "字");
            }
        });
        rlImageOne = findViewById(R.id.rl_image_one);
        rlImageTwo = findViewById(R.id.rl_image_two);
        rlImageThree = findViewById(R.id.rl_image_three);
        rlImageOne.setOnClickListener(imageSelectListener);
        rlImageTwo.setOnClickListener(imageSelectListener);
        rlImageThree.setOnClickListener(imageSelectListener);
        ivImageOne = findViewById(R.id.iv_image_one);
        ivImageTwo = findViewById(R.id.iv_image_two);
        ivImageThree = findViewById(R.id.iv_image_three);
        ivShowOne = findViewById(R.id.iv_show_one);
        ivShowTwo = findViewById(R.id.iv_show_two);
        ivShowThree = findViewById(R.id.iv_show_three);
        tvAddOne = findViewById(R.id.tv_add_one);
        tvAddTwo = findViewById(R.id.tv_add_two);
        tvAddThree = findViewById(R.id.tv_add_three);
        btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(btnSaveListener);
        btnReturn = findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        showStatusBar();
        photoHelper = new PhotoHelper();
    }

    /**
     * Passes the clicked view and the base class's TakePhoto instance to the helper; the chosen
     * picture arrives later in takeSuccess.
     */
    private void takePhoto(View view) {
        photoHelper.takePhoto(view, getTakePhoto());
    }

    /**
     * Same as takePhoto, but lets the user pick an existing image; the result also comes back
     * through takeSuccess.
     */
    private void selectImage(View view) {
        photoHelper.selectImage(view, getTakePhoto());
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    /**
     * Only the first image of the result is used. It is stored under the slot named by current,
     * the add label and placeholder icon are hidden, and the compressed file is loaded into that
     * slot's preview view. A result with no images changes nothing.
     */
    @Override
    public void takeSuccess(TResult result) {
        // 选择图片成功回调
        super.takeSuccess(result);
        if (result.getImages() != null && result.getImages().size() > 0) {
            if ("one".equals(current)) {
                localOne = result.getImages().get(0).getCompressPath();
                tvAddOne.setVisibility(View.GONE);
                ivImageOne.setVisibility(View.GONE);
                ivShowOne.setVisibility(View.VISIBLE);
                Glide.with(this).load(new File(result.getImages().get(0).getCompressPath())).into(ivShowOne);
            } else if ("two".equals(current)) {
                localTwo = result.getImages().get(0).getCompressPath();
                tvAddTwo.setVisibility(View.GONE);
                ivImageTwo.setVisibility(View.GONE);
                ivShowTwo.setVisibility(View.VISIBLE);
                Glide.with(this).load(new File(result.getImages().get(0).getCompressPath())).into(ivShowTwo);
            } else if ("three".equals(current)) {
                localThree = result.getImages().get(0).getCompressPath();
                tvAddThree.setVisibility(View.GONE);
                ivImageThree.setVisibility(View.GONE);
                ivShowThree.setVisibility(View.VISIBLE);
                Glide.with(this).load(new File(result.getImages().get(0).getCompressPath())).into(ivShowThree);
            }
        }
    }

    /**
     * Request 500 is the return from the system app-settings screen. On Android 6.0 and later the
     * storage permission is checked again, and if it is still missing the settings dialog appears
     * again. Request 700 is the preview screen: a result extra naming a slot clears both its local
     * path and URL and restores the empty-slot look.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 500) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    showToAppSettting();
                } else {
                    PubUtil.show(this, "获取权限成功");
                }
            }
        } else if (requestCode == 700) {
            if (data != null && data.getStringExtra("result") != null) {
                String result = data.getStringExtra("result");
                if ("one".equals(result)) {
                    localOne = "";
                    imageOne = "";
                    ivImageOne.setVisibility(View.VISIBLE);
                    tvAddOne.setVisibility(View.VISIBLE);
                    ivShowOne.setVisibility(View.GONE);
                } else if ("two".equals(result)) {
                    localTwo = "";
                    imageTwo = "";
                    ivImageTwo.setVisibility(View.VISIBLE);
                    tvAddTwo.setVisibility(View.VISIBLE);
                    ivShowTwo.setVisibility(View.GONE);
                } else if ("three".equals(result)) {
                    localThree = "";
                    imageThree = "";
                    ivImageThree.setVisibility(View.VISIBLE);
                    tvAddThree.setVisibility(View.VISIBLE);
                    ivShowThree.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Uploads one slot's file and, on success, moves the chain on by sending the next slot's
     * message: slot one sends 2, two sends 3 and three sends 4. Without a logged-in uid and skey
     * it opens the login screen instead, and the chain stops.
     */
    private void uploadImage(final String filePath) {
        final String loginId = LoginUtil.getUid(AskDoctorActivity.this);
        String skey = LoginUtil.getSkey(AskDoctorActivity.this);
        if (loginId != null && skey != null) {
            // A missing path, or a file that no longer exists, skips the upload but still moves
            // the chain on. An empty slot, or one whose file was deleted after an earlier upload,
            // therefore keeps whatever URL it already holds.
            if (PubUtil.isEmpty(filePath) || !new File(filePath).exists()) {
                if ("one".equals(current)) {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                } else if ("two".equals(current)) {
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                } else if ("three".equals(current)) {
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
            } else {
                HttpHelper helper = new HttpHelper();
                final UploadDialog dialog = new UploadDialog(AskDoctorActivity.this);
                if ("one".equals(current)) {
                    dialog.setText("正在上传第1张图");
                } else if ("two".equals(current)) {
                    dialog.setText("正在上传第2张图");
                } else if ("three".equals(current)) {
                    dialog.setText("正在上传第3张图");
                }
                if (filePath != null) {
                    helper.setCallBack(new HttpCallBack() {
                        @Override
                        public void success(final String result) {
                            // The reply is handled on the UI thread because it dismisses the
                            // dialog and changes view visibility.
                            AskDoctorActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        // A reply of type Error shows a failure message and sends
                                        // no further message, so the chain stops and no question
                                        // is posted. The same happens for any other type, for a
                                        // JSON parse failure and in the error callback.
                                        if ("Error".equals(object.getString("type"))) {
                                            PubUtil.show(AskDoctorActivity.this, "上传图片失败，请稍后再试");
                                        } else if ("Upload".equals(object.getString("type"))) {
                                            String url = object.getString("url");
                                            if ("one".equals(current)) {
                                                imageOne = url;
                                                tvAddOne.setVisibility(View.GONE);
                                                ivImageOne.setVisibility(View.GONE);
                                                ivShowOne.setVisibility(View.VISIBLE);
                                                Message msg = new Message();
                                                msg.what = 2;
                                                handler.sendMessage(msg);
                                            } else if ("two".equals(current)) {
                                                imageTwo = url;
                                                tvAddTwo.setVisibility(View.GONE);
                                                ivImageTwo.setVisibility(View.GONE);
                                                ivShowTwo.setVisibility(View.VISIBLE);
                                                Message msg = new Message();
                                                msg.what = 3;
                                                handler.sendMessage(msg);
                                            } else if ("three".equals(current)) {
                                                imageThree = url;
                                                tvAddThree.setVisibility(View.GONE);
                                                ivImageThree.setVisibility(View.GONE);
                                                ivShowThree.setVisibility(View.VISIBLE);
                                                Message msg = new Message();
                                                msg.what = 4;
                                                handler.sendMessage(msg);
                                            }
                                            // The local file is deleted only after its URL is
                                            // stored. A later save then skips this slot through
                                            // the exists check and reuses the stored URL.
                                            File file = new File(filePath);
                                            file.delete();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void error(String error) {
                            AskDoctorActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    if (XPushReceiver.hasNetwork(AskDoctorActivity.this)) {
                                        PubUtil.show(AskDoctorActivity.this, "上传图片失败");
                                    } else {
                                        PubUtil.show(AskDoctorActivity.this, PubUtil.ERR_NO_NETWORK);
                                    }
                                }
                            });
                        }
                    });
                    // The uid is part of the URL path, and the skey is passed as a separate
                    // argument. The dialog is shown after the upload call is made.
                    helper.upload(ApiUrl.BASE_URL + "/client/user/upload/image/" + loginId, filePath, "skey=" + skey);
                    dialog.show();
                }
            }
        } else {
            LoginUtil.showLogin(AskDoctorActivity.this);
        }
    }

    //提交数据
    private void submitData() {
        String age = edtAge.getText().toString();
        String content = edtContent.getText().toString();
        String attach = "";
        if (!PubUtil.isEmpty(imageOne)) {
            attach = attach + imageOne + ",";
        }
        if (!PubUtil.isEmpty(imageTwo)) {
            attach = attach + imageTwo + ",";
        }
        if (!PubUtil.isEmpty(imageThree)) {
            attach = attach + imageThree + ",";
        }
        // Removes the trailing comma; for example, URLs a and c give a,c, and then a,c. With no
        // URLs, attach stays empty and is left unchanged.
        if (attach.length() > 1) {
            attach = attach.substring(0, attach.length() - 1);
        }
        // Checks age and content again, using the values read now, because this runs after the
        // uploads have finished.
        if (PubUtil.isEmpty(age)) {
            PubUtil.show(AskDoctorActivity.this, "年龄不能为空");
        } else if (content.length() < 10) {
            PubUtil.show(AskDoctorActivity.this, "至少10个字符");
        } else {
            final HttpHelper helper = new HttpHelper();
            final LoadingDialog dialog = new LoadingDialog(AskDoctorActivity.this);
            dialog.show();
            helper.setCallBack(new HttpCallBack() {
                @Override
                public void success(final String result) {
                    AskDoctorActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // Only a reply equal to PubUtil.SUCCESS counts as success, and the
                            // caller then receives result code 200 with result set to success. Any
                            // other reply is appended to the failure message.
                            if (PubUtil.SUCCESS.equals(result)) {
                                PubUtil.show(AskDoctorActivity.this, "提交成功");
                                Intent data = new Intent();
                                data.putExtra("result", "success");
                                setResult(200, data);
                                AskDoctorActivity.this.finish();
                            } else {
                                PubUtil.show(AskDoctorActivity.this, "提交失败,请稍后再试!" + result);
                            }
                        }
                    });
                }

                @Override
                public void error(String error) {
                    AskDoctorActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // Which message is shown depends on whether a network is available.
                            if (XPushReceiver.hasNetwork(AskDoctorActivity.this)) {
                                PubUtil.show(AskDoctorActivity.this, PubUtil.ERR_GET_DATA);
                            } else {
                                PubUtil.show(AskDoctorActivity.this, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    });
                }
            });
            String uid = LoginUtil.getUid(AskDoctorActivity.this);
            String skey = LoginUtil.getSkey(AskDoctorActivity.this);
            // Age and content are URL-encoded; uid, did and attach are sent unchanged. As in the
            // upload, the skey is passed separately from the form body.
            String params = "uid=" + uid + "&rid=" + did + "&age=" + Uri.encode(age) + "&subject=" + Uri.encode(content) + "&attach=" + attach;
            helper.post(ApiUrl.BASE_URL + "/client/question/ask/doctor", params, "skey=" + skey);
        }
    }

    /**
     * Handles the storage request made with code 500. grantResults is empty when the request was
     * interrupted, and in that case nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 500) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 请求被中断时结果为空
                if (grantResults.length == 0) {
                    return;
                }
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // If permission was denied and the system would no longer show a rationale,
                    // the settings dialog is offered. If it was denied while a rationale could
                    // still be shown, the activity finishes.
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRationale) {
                        showToAppSettting();
                    } else {
                        finish();
                    }
                } else {
                    // Once permission is granted the picker dialog opens straight away. current
                    // still holds the slot set by the click that asked for permission, so
                    // takeSuccess fills that slot.
                    ImageDialog dialog = new ImageDialog(AskDoctorActivity.this, new DialogCallBack() {
                        @Override
                        public void select(int idx) {
                            switch (idx) {
                                case 1:
                                    takePhoto(ivShowOne);
                                    break;
                                case 2:
                                    selectImage(ivShowTwo);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    /**
     * Asks the user to grant storage permission in the app's settings; only the confirm choice
     * opens them.
     */
    private void showToAppSettting() {
        String content = "请在-应用设置-权限-中\n允许示例应用使用存储空间权限";
        new ConfirmDialog(AskDoctorActivity.this, content, new ConfirmDialog.OnOKListener() {
            @Override
            public void getDialogValue(String str, ConfirmDialog dialog) {
                dialog.dismiss();
                if ("confirm".equals(str)) {
                    toAppSetting();
                }
            }
        }).show();
    }

    /**
     * Opens this package's system details page with request code 500, so coming back lands in
     * onActivityResult, which checks the permission again.
     */
    private void toAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 500);
    }

    /**
     * Reports this screen's resume to the analytics agent; onPause reports the matching pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Reports the pause that matches the resume recorded in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
