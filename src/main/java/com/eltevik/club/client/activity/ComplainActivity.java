/*
 * A form for filing a complaint about a person, where the user writes text and may attach up to
 * three photos before the complaint is posted to the server. Each of the three photo slots ("one",
 * "two", "three") keeps a local compressed file path and, once uploaded, the server URL returned
 * for it. Tapping save starts a chain on the Handler: each slot in turn is uploaded or skipped,
 * and each step posts the message for the next slot, ending with submitData. The `current` field
 * is shared state that tells the photo callbacks and the upload callbacks which slot they are
 * working on. Storage permission is requested with code 500, and slot previews return through code
 * 700.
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BasePhotoActivity for getTakePhoto() and for the takeSuccess/takeFail/takeCancel
 * callbacks that deliver the picked or captured photo.
 */
public class ComplainActivity extends BasePhotoActivity {

    private TextView tvTitle;
    private EditText edtContent;
    private ImageButton btnReturn;
    private Button btnSave;
    private ImageView ivImageOne, ivImageTwo, ivImageThree, ivShowOne, ivShowTwo, ivShowThree;
    private PhotoHelper photoHelper;
    private RelativeLayout rlImageOne, rlImageTwo, rlImageThree;
    /**
     * The first eight values come from the launching Intent and are sent unchanged in the
     * complaint post; imageOne/Two/Three hold server URLs after upload, and localOne/Two/Three
     * hold the compressed local file paths of the picked photos.
     */
    private String name, aid, nick, uphone, nid, cid, cname, imageOne, imageTwo, imageThree,
            localOne, localTwo, localThree;
    private TextView tvAddOne, tvAddTwo, tvAddThree, tvCount;

    private static final int CODE_PICK_IMAGE = 1;
    private static final int CODE_IMG_CAMEIA = 300;
    /**
     * Slot marker written by the slot click listener and by the upload chain; takeSuccess and the
     * upload success callback read it to decide which slot's fields and views to update, so it
     * must be set before a photo is taken or an upload starts.
     */
    private String current = "one";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        // Any extra that is missing stays null and is later sent as the text "null" by
        // encodeParam.
        aid = getIntent().getStringExtra("aid");
        nick = getIntent().getStringExtra("nick");// 用户昵称
        uphone = getIntent().getStringExtra("uphone");//用户手机号
        nid = getIntent().getStringExtra("nid");// 护士ID
        name = getIntent().getStringExtra("name");// 护士姓名
        cid = getIntent().getStringExtra("cid");
        cname = getIntent().getStringExtra("cname");// 护士公司名称
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("投诉-" + name);
        rlImageOne = (RelativeLayout) findViewById(R.id.rl_image_one);
        rlImageTwo = (RelativeLayout) findViewById(R.id.rl_image_two);
        rlImageThree = (RelativeLayout) findViewById(R.id.rl_image_three);
        rlImageOne.setOnClickListener(imageSelectListener);
        rlImageTwo.setOnClickListener(imageSelectListener);
        rlImageThree.setOnClickListener(imageSelectListener);
        ivImageOne = (ImageView) findViewById(R.id.iv_image_one);
        ivImageTwo = (ImageView) findViewById(R.id.iv_image_two);
        ivImageThree = (ImageView) findViewById(R.id.iv_image_three);
        ivShowOne = (ImageView) findViewById(R.id.iv_show_one);
        ivShowTwo = (ImageView) findViewById(R.id.iv_show_two);
        ivShowThree = (ImageView) findViewById(R.id.iv_show_three);
        tvAddOne = (TextView) findViewById(R.id.tv_add_one);
        tvAddTwo = (TextView) findViewById(R.id.tv_add_two);
        tvAddThree = (TextView) findViewById(R.id.tv_add_three);
        tvCount = (TextView) findViewById(R.id.tv_count);
        edtContent = (EditText) findViewById(R.id.edt_content);
        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters left out of 200; for example 15 typed characters display
                // "剩余185字". More than 200 characters would display a negative number.
                int length = edtContent.getText().length();
                tvCount.setText("剩余" + (200 - length) + "字");
            }
        });
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(btnSaveListener);
        // 设置状态栏样式
        showStatusBar();
        // Created last in onCreate, but it is only used once a slot is tapped, so it exists before
        // takePhoto or selectImage can run.
        photoHelper = new PhotoHelper();
    }

    /**
     * Both helpers hand the TakePhoto instance from the base class to PhotoHelper; the result
     * comes back asynchronously through takeSuccess, takeFail or takeCancel.
     */
    private void takePhoto(View view) {
        photoHelper.takePhoto(view, getTakePhoto());
    }

    private void selectImage(View view) {
        photoHelper.selectImage(view, getTakePhoto());
    }

    /**
     * Cancel and fail only delegate to the base class, so the slot is left unchanged.
     */
    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    /**
     * Only the first image of the result is used, and it goes to the slot named by `current`: its
     * compressed path is stored as the local path, the "add" label and placeholder icon are
     * hidden, and Glide loads the file into the preview view.
     */
    @Override
    public void takeSuccess(TResult result) {
        // The server URL for the slot is not cleared here, so if it already held an uploaded
        // image, its old URL stays set next to the new local path until a later upload replaces
        // it.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 500 is used both for the runtime permission request and for the return from the
        // system app-settings screen, so after the user comes back from settings the permission is
        // checked again and the settings prompt is shown once more if it is still denied.
        if (requestCode == 500) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int i = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (i != PackageManager.PERMISSION_GRANTED) {
                    showToAppSettting();
                } else {
                    PubUtil.show(this, "获取权限成功");
                }
            }
        } else if (requestCode == 700 && data != null && data.getStringExtra("result") != null) {
            // ImageActivity sends back the flag of the slot it was given; getting it back means
            // that slot's photo is removed, so both paths are emptied and the slot returns to its
            // "add" look, which makes the next tap pick a new photo instead of previewing.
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

    /**
     * Handles taps on any of the three slot containers: it first records the slot in `current`,
     * and if the slot already has a local photo it opens ImageActivity to preview it; otherwise it
     * asks for storage permission or offers a camera or gallery choice.
     */
    private View.OnClickListener imageSelectListener = new View.OnClickListener() {
        public void onClick(final View v) {
            if (v.getId() == rlImageOne.getId()) {
                current = "one";
                // The slot counts as filled by its local path alone; the preview shows the
                // uploaded URL when there is one, or else the local file.
                if (!PubUtil.isEmpty(localOne)) {
                    Intent intent = new Intent(ComplainActivity.this, ImageActivity.class);
                    intent.putExtra("image", PubUtil.isEmpty(imageOne) ? localOne : imageOne);
                    intent.putExtra("flag", "one");
                    startActivityForResult(intent, 700);
                    return;
                }
            } else if (v.getId() == rlImageTwo.getId()) {
                current = "two";
                if (!PubUtil.isEmpty(localTwo)) {
                    Intent intent = new Intent(ComplainActivity.this, ImageActivity.class);
                    intent.putExtra("image", PubUtil.isEmpty(imageTwo) ? localTwo : imageTwo);
                    intent.putExtra("flag", "two");
                    startActivityForResult(intent, 700);
                    return;
                }
            } else if (v.getId() == rlImageThree.getId()) {
                current = "three";
                if (!PubUtil.isEmpty(localThree)) {
                    Intent intent = new Intent(ComplainActivity.this, ImageActivity.class);
                    intent.putExtra("image", PubUtil.isEmpty(imageThree) ? localThree : imageThree);
                    intent.putExtra("flag", "three");
                    startActivityForResult(intent, 700);
                    return;
                }
            }
            // Without storage permission nothing is offered yet; the choice dialog is shown later
            // from onRequestPermissionsResult once the permission is granted.
            if (!PermissionUtil.hasPermiss(ComplainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(ComplainActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 500);
            } else {
                // ImageDialog reports 1 for the camera and 2 for the gallery; any other index
                // closes without action.
                ImageDialog dialog = new ImageDialog(ComplainActivity.this, new DialogCallBack() {
                    @Override
                    public void select(int idx) {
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
     * Runs the save chain in order. Messages 1 to 3 upload slots one to three and message 4
     * submits. For example, with only slot two filled: 1 finds localOne empty and sends 2, slot
     * two uploads and on success sends 3, localThree is empty so 4 is sent, and submitData posts
     * with imageTwo only.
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
            }
        }
    };

    /**
     * Uploads one slot's local file and, on success or when there is nothing to upload, posts the
     * message for the next slot. Where the chain stops depends on `current`, which the Handler
     * sets before calling this method.
     */
    private void uploadImage(final String filePath) {
        // 获取登录用户的ID和Skey
        final String loginId = LoginUtil.getUid(this);
        final String skey = LoginUtil.getSkey(this);
        // When no login is stored, the chain stops here and the login screen is shown, so nothing
        // is submitted.
        if (loginId == null || skey == null) {
            LoginUtil.showLogin(this);
            return;
        }
        // A slot is skipped when it has no path or its file is gone. After an upload succeeds the
        // file is deleted, so tapping save again skips slots already uploaded and keeps their
        // stored URLs.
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
            return;
        }
        // The dialog text names the slot number so the user can follow the three-step chain.
        HttpHelper helper = new HttpHelper();
        final UploadDialog dialog = new UploadDialog(this);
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
                    // HttpHelper callbacks are switched onto the UI thread before any view, dialog
                    // or the Handler is touched.
                    ComplainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            try {
                                JSONObject object = new JSONObject(result);
                                // The reply is read as JSON with a "type" field. On "Error" only a
                                // toast is shown and no next message is sent, so the chain stops
                                // and nothing is submitted; the same happens for any other type or
                                // a JSON parse failure.
                                if ("Error".equals(object.getString("type"))) {
                                    PubUtil.show(ComplainActivity.this, "上传图片失败，请稍后再试");
                                } else if ("Upload".equals(object.getString("type"))) {
                                    // Storing the URL and then sending the next message keeps the
                                    // uploads in sequence: slot two starts only after slot one's
                                    // reply, and submitData runs only after slot three is done or
                                    // skipped.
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
                                    // Deleting the uploaded local file means the file-exists check
                                    // in a later save run will skip this slot, while localOne and
                                    // its siblings still hold the path, so the slot still counts
                                    // as filled for previews.
                                    File file = new File(filePath);
                                    file.delete();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void error(final String error) {
                    // A failed request also ends the chain. The message differs depending on
                    // whether the device currently has a network.
                    ComplainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (XPushReceiver.hasNetwork(ComplainActivity.this)) {
                                PubUtil.show(ComplainActivity.this, "上传图片失败");
                            } else {
                                PubUtil.show(ComplainActivity.this, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    });
                }
            });
            // The login id is part of the upload path, and the session key is passed as a separate
            // argument to HttpHelper.upload.
            helper.upload(ApiUrl.BASE_URL + "/client/user/upload/image/" + loginId, filePath, "skey=" + skey);
            dialog.show();
        }
    }

    /**
     * The last step of the chain: it joins the uploaded URLs, checks the text and posts the
     * complaint with the Intent values and the current login.
     */
    private void submitData() {
        String content = edtContent.getText().toString();
        String attach = "";
        if (!PubUtil.isEmpty(imageOne)) {
            attach += imageOne + ",";
        }
        if (!PubUtil.isEmpty(imageTwo)) {
            attach += imageTwo + ",";
        }
        if (!PubUtil.isEmpty(imageThree)) {
            attach += imageThree + ",";
        }
        // Drops the trailing comma. For example, imageOne "a" and imageThree "c" build "a,c," and
        // become "a,c"; with no images attach stays "".
        if (attach.length() > 1) {
            attach = attach.substring(0, attach.length() - 1);
        }
        // The same minimum length is checked in the save listener, but the user can edit the text
        // while uploads run, so it is checked again here before posting.
        if (content.length() < 2) {
            PubUtil.show(ComplainActivity.this, "投诉内容至少2个字符");
            return;
        }
        HttpHelper helper = new HttpHelper();
        final LoadingDialog dialog = new LoadingDialog(this);
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                ComplainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // Success means the reply body equals PubUtil.SUCCESS exactly; the
                        // activity then returns result code 200 with "result"="success" to its
                        // caller and closes.
                        if (PubUtil.SUCCESS.equals(result)) {
                            PubUtil.show(ComplainActivity.this, "提交成功");
                            Intent data = new Intent();
                            data.putExtra("result", "success");
                            setResult(200, data);
                            finish();
                        } else {
                            PubUtil.show(ComplainActivity.this, "提交失败,请稍后再试!");
                        }
                    }
                });
            }

            @Override
            public void error(final String error) {
                ComplainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (XPushReceiver.hasNetwork(ComplainActivity.this)) {
                            PubUtil.show(ComplainActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(ComplainActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });
            }
        });
        String uid = LoginUtil.getUid(ComplainActivity.this);
        String skey = LoginUtil.getSkey(ComplainActivity.this);
        // Every value is URL-encoded so that commas in the image list and any non-ASCII text in
        // the content or names reach the server as form fields.
        String params = "aid=" + encodeParam(aid) + "&uid=" + encodeParam(uid) + "&nick=" + encodeParam(nick)
                + "&phone=" + encodeParam(uphone) + "&nid=" + encodeParam(nid)
                + "&name=" + encodeParam(name) + "&cid=" + encodeParam(cid) + "&cname=" + encodeParam(cname)
                + "&content=" + encodeParam(content) + "&images=" + encodeParam(attach);
        helper.post(ApiUrl.BASE_URL + "/client/nurse/complain/create", params, "skey=" + skey);
        dialog.show();
    }

    /**
     * String.valueOf turns null into the text "null", so a missing value is still sent as a field.
     * The exception branch returns the text unencoded; it can only run if the platform lacks
     * UTF-8.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 500 is handled, and only on Android M and later, where runtime
        // permissions exist.
        if (requestCode == 500 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 请求被中断时结果为空
            if (grantResults.length == 0) {
                return;
            }
            // When the permission is denied and the system will no longer show its prompt (no
            // rationale), the user is sent toward app settings; if the prompt can still appear,
            // the screen is closed instead.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                boolean b = shouldShowRequestPermissionRationale(permissions[0]);
                if (!b) {
                    showToAppSettting();
                } else {
                    finish();
                }
            } else {
                // After the permission is granted, the same camera or gallery choice as in the
                // slot listener is offered. The target slot is still the one stored in `current`
                // by the tap that asked for the permission.
                ImageDialog dialog = new ImageDialog(ComplainActivity.this, new DialogCallBack() {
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


    /**
     * Explains that storage permission must be enabled in app settings; only the "confirm" answer
     * opens the settings screen, while any other answer just closes the dialog.
     */
    private void showToAppSettting() {
        String content = "请在-应用设置-权限-中\n允许天人孕育使用存储空间权限";
        ConfirmDialog dialog = new ConfirmDialog(this, content, new ConfirmDialog.OnOKListener() {
            @Override
            public void getDialogValue(String str, ConfirmDialog dialog) {
                dialog.dismiss();
                if ("confirm".equals(str)) {
                    toAppSetting();
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens this app's system details page with code 500, so onActivityResult checks the
     * permission again when the user comes back.
     */
    private void toAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 500);
    }

    /**
     * Checks the minimum length and then starts the upload chain with message 1; submitData itself
     * is only reached through the Handler after all three slots.
     */
    private TextView.OnClickListener btnSaveListener = new TextView.OnClickListener() {
        public void onClick(View v) {
            String content = edtContent.getText().toString();
            if (content.length() < 2) {
                PubUtil.show(ComplainActivity.this, "投诉内容至少2个字符");
            } else {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }
    };

    private TextView.OnClickListener btnReturnListener = new TextView.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * The analytics session is started in onResume and ended in onPause, so each time the screen
     * is visible counts as one session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
