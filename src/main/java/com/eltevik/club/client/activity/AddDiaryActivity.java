/*
 * A screen for writing a diary entry with up to three attached pictures and saving it to the
 * server. Picking a picture only records its compressed local path and shows a preview; nothing is
 * uploaded until save is pressed. Save then runs a chain through the handler: messages 1, 2 and 3
 * upload slots one, two and three in turn. Each step posts the next message when its upload
 * succeeds or its slot has no file, and message 4 posts the text with the comma-joined server
 * URLs. The field current is shared by the slot picker, the photo callback and this chain to say
 * which slot is being handled.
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.eltevik.club.client.utils.ErrUtil;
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
 * 添加日记
 */
public class AddDiaryActivity extends BasePhotoActivity {

    private final static int CODE_IMG_CAMEIA = 300;
    private final static int CODE_PICK_IMAGE = 1;

    /**
     * Holds "one", "two" or "three". The slot click listener sets it before picking, and
     * takeSuccess reads it to choose the slot. The upload chain also overwrites it, so after a
     * save it names the last slot the chain reached.
     */
    private String current = "one";	//区分当前选择的是哪一张图片
    private ImageButton btnReturn;
    private TextView tvCount;
    private Button btnSave;
    private EditText edtRemark;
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
    /**
     * A null or empty server URL means the slot has not been uploaded yet; an empty local path
     * means no picture is chosen. Clearing a slot through the preview screen sets both to "", so
     * that slot drops out of the next save.
     */
    private String imageOne, localOne; 	//服务器端保存的图片地址、本地图片路径
    private String imageTwo, localTwo; 	//服务器端保存的图片地址、本地图片路径
    private String imageThree, localThree; 	//服务器端保存的图片地址、本地图片路径
    private PhotoHelper photoHelper;		//处理图片的帮助类
    /**
     * 初始化
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_diary);
        btnReturn = (ImageButton)findViewById(R.id.btn_return);
        tvCount = (TextView)findViewById(R.id.tv_count);
        edtRemark = (EditText)findViewById(R.id.edt_remark);
        edtRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts down from 300 on every edit. For example, with 12 characters typed the
                // label reads 剩余288字. The number is computed as is, without clamping.
                int length = edtRemark.getText().length();
                tvCount.setText("剩余"+(300-length)+"字");
            }
        });
        rlImageOne = (RelativeLayout)findViewById(R.id.rl_image_one);
        rlImageTwo = (RelativeLayout)findViewById(R.id.rl_image_two);
        rlImageThree = (RelativeLayout)findViewById(R.id.rl_image_three);
        // All three slot containers share one listener, which tells them apart by view id.
        rlImageOne.setOnClickListener(imageSelectListener);
        rlImageTwo.setOnClickListener(imageSelectListener);
        rlImageThree.setOnClickListener(imageSelectListener);
        ivImageOne = (ImageView)findViewById(R.id.iv_image_one);
        ivImageTwo = (ImageView)findViewById(R.id.iv_image_two);
        ivImageThree = (ImageView)findViewById(R.id.iv_image_three);
        ivShowOne = (ImageView)findViewById(R.id.iv_show_one);
        ivShowTwo = (ImageView)findViewById(R.id.iv_show_two);
        ivShowThree = (ImageView)findViewById(R.id.iv_show_three);
        tvAddOne = (TextView)findViewById(R.id.tv_add_one);
        tvAddTwo = (TextView)findViewById(R.id.tv_add_two);
        tvAddThree = (TextView)findViewById(R.id.tv_add_three);
        btnSave = (Button)findViewById(R.id.btn_save);

        // The return button finishes without setting a result, so a caller sees no result code 200
        // in that case.
        btnReturn.setOnClickListener(btnReturnListener);
        btnSave.setOnClickListener(btnSaveListener);
        showStatusBar();
        photoHelper = new PhotoHelper();
    }

    /**
     * 提交日记
     */
    private void submitData() {
        // Runs last in the save chain, as message 4, after every slot has been uploaded or
        // skipped. The text checks from the save button are repeated here, so this request is
        // never sent with empty text or text under 10 characters.
        String remark = edtRemark.getText().toString();
        if(PubUtil.isEmpty(remark)){
            PubUtil.show(AddDiaryActivity.this , "日记内容不能为空");
        }else if(remark != null && remark.length() < 10){
            PubUtil.show(AddDiaryActivity.this , "日记内容必须至少10个字符");
        }else{
            // Only slots with a server URL contribute; a slot whose local picture never uploaded
            // successfully is left out. Example: imageOne "a", imageTwo empty and imageThree "c"
            // give "a,c,", and the trailing comma is then cut to give "a,c". With no images the
            // string stays "" and the length test skips the cut.
            String attach = "";
            if(!PubUtil.isEmpty(imageOne)){
                attach += (imageOne+",");
            }
            if(!PubUtil.isEmpty(imageTwo)){
                attach += (imageTwo+",");
            }
            if(!PubUtil.isEmpty(imageThree)){
                attach += (imageThree+",");
            }
            if(attach.length() > 1){
                attach = attach.substring(0 , attach.length() - 1);
            }
            // Both values come from the stored login state. A null uid is sent as an empty value,
            // because encodeParam maps null to "".
            final String uid = LoginUtil.getUid(this);
            String skey = LoginUtil.getSkey(AddDiaryActivity.this);
            HttpHelper helper = new HttpHelper();
            final LoadingDialog dialog = new LoadingDialog(this);
            // Each callback switches to the UI thread with runOnUiThread before dismissing the
            // dialog or showing messages, since Android views may only be touched on the main
            // thread.
            helper.setCallBack(new HttpCallBack() {
                @Override
                public void success(final String result) {
                    AddDiaryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // Only a response body equal to PubUtil.SUCCESS counts as saved. The
                            // caller then receives result code 200 with the extra "result" set to
                            // true. Any other body goes to ErrUtil.handleError and the screen
                            // stays open.
                            if(PubUtil.SUCCESS.equals(result)){
                                PubUtil.show(AddDiaryActivity.this , "保存成功");
                                Intent intent = new Intent();
                                intent.putExtra("result" , true);
                                setResult(200 , intent);
                                finish();
                            }else{
                                ErrUtil.handleError(result , AddDiaryActivity.this);
                            }
                        }
                    });
                }

                @Override
                public void error(String error) {
                    AddDiaryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // Network reachability chooses the message: a generic data error when
                            // a network is present, a no-network message when it is not.
                            if (XPushReceiver.hasNetwork(AddDiaryActivity.this)) {
                                PubUtil.show(AddDiaryActivity.this, PubUtil.ERR_GET_DATA);
                            } else {
                                PubUtil.show(AddDiaryActivity.this, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    });
                }
            });
            // Every value is form-encoded, so ampersands, equals signs, commas and non-ASCII text
            // in the remark cannot break the body. The images field carries the comma-joined URL
            // list as one encoded value.
            String param = "uid="+encodeParam(uid)+"&remark="+encodeParam(remark)+"&images="+encodeParam(attach);
            // The session key is passed to the helper as a separate "skey=..." argument, not
            // inside the form body.
            helper.post(ApiUrl.BASE_URL + "/client/diary/create" , param , "skey="+skey);
        }
    }

    /**
     * Form-encodes a value as UTF-8 and maps null to "". For example, "a b&c" becomes "a+b%26c".
     * UTF-8 is a charset every Java platform must support, so the wrapped exception is not
     * expected to occur.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 拍照
     * @param view
     */
    private void takePhoto(View view){
        // Passes the clicked view and the TakePhoto instance from the base class to PhotoHelper.
        // The outcome arrives later in takeSuccess, takeFail or takeCancel.
        photoHelper.takePhoto(view , getTakePhoto());
    }

    /**
     * 选择照片
     * @param view
     */
    private void selectImage(View view){
        // Same path as takePhoto but through selectImage; the result also returns through
        // takeSuccess.
        photoHelper.selectImage(view , getTakePhoto());
    }

    /**
     * 选择照片回调
     */

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        // Only the first image of the result is used, and current decides the slot. The compressed
        // path is stored and previewed with Glide, while the upload itself waits until save. If
        // current holds any other value, nothing is stored.
        super.takeSuccess(result);
        if(result.getImages() != null && result.getImages().size() > 0){
            if("one".equals(current)){
                localOne = result.getImages().get(0).getCompressPath();
                tvAddOne.setVisibility(View.GONE);
                ivImageOne.setVisibility(View.GONE);
                ivShowOne.setVisibility(View.VISIBLE);
                Glide.with(this).load(new File(result.getImages().get(0).getCompressPath())).into(ivShowOne);
            }else if("two".equals(current)){
                localTwo = result.getImages().get(0).getCompressPath();
                tvAddTwo.setVisibility(View.GONE);
                ivImageTwo.setVisibility(View.GONE);
                ivShowTwo.setVisibility(View.VISIBLE);
                Glide.with(this).load(new File(result.getImages().get(0).getCompressPath())).into(ivShowTwo);
            }else if("three".equals(current)){
                localThree = result.getImages().get(0).getCompressPath();
                tvAddThree.setVisibility(View.GONE);
                ivImageThree.setVisibility(View.GONE);
                ivShowThree.setVisibility(View.VISIBLE);
                Glide.with(this).load(new File(result.getImages().get(0).getCompressPath())).into(ivShowThree);
            }
        }
    }

    /**
     * 上传图片（单张）
     * @param filePath
     */
    private void uploadImage(final String filePath){
        // One step of the save chain. Without both a stored uid and skey it shows the login
        // screen, and the chain stops there. A missing path, or a file that no longer exists,
        // skips the slot by posting the next message at once: one posts 2, two posts 3 and three
        // posts 4. Because a successful upload deletes its file, a later save skips that slot and
        // keeps its stored server URL.
        String loginId = LoginUtil.getUid(this);
        String skey = LoginUtil.getSkey(this);
        if(loginId != null && skey != null){
            if(PubUtil.isEmpty(filePath) || !new File(filePath).exists()){
                if("one".equals(current)){
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }else if("two".equals(current)){
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }else if("three".equals(current)){
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
            }else{
                HttpHelper helper = new HttpHelper();
                // The dialog text names the slot being sent. It is shown right after the upload
                // call is issued, and each callback dismisses it.
                final UploadDialog dialog = new UploadDialog(this);
                if("one".equals(current)){
                    dialog.setText("正在上传第1张图");
                }else if("two".equals(current)){
                    dialog.setText("正在上传第2张图");
                }else if("three".equals(current)){
                    dialog.setText("正在上传第3张图");
                }
                if(filePath != null){
                    helper.setCallBack(new HttpCallBack() {
                        @Override
                        public void success(final String result) {
                            AddDiaryActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        // The server replies with JSON whose type field decides
                                        // the outcome. "Error" shows a failure and ends the chain.
                                        // "Upload" stores url for the current slot and posts the
                                        // next message. Any other type, or a body that is not
                                        // JSON, does nothing more, so the chain stops without
                                        // submitting.
                                        if("Error".equals(object.getString("type"))){
                                            PubUtil.show(AddDiaryActivity.this, "上传图片失败，请稍后再试");
                                        }else if("Upload".equals(object.getString("type"))){
                                            String url = object.getString("url");
                                            if("one".equals(current)){
                                                imageOne = url;
                                                tvAddOne.setVisibility(View.GONE);
                                                ivImageOne.setVisibility(View.GONE);
                                                ivShowOne.setVisibility(View.VISIBLE);
                                                Message msg = new Message();
                                                msg.what = 2;
                                                handler.sendMessage(msg);
                                            }else if("two".equals(current)){
                                                imageTwo = url;
                                                tvAddTwo.setVisibility(View.GONE);
                                                ivImageTwo.setVisibility(View.GONE);
                                                ivShowTwo.setVisibility(View.VISIBLE);
                                                Message msg = new Message();
                                                msg.what = 3;
                                                handler.sendMessage(msg);
                                            }else if("three".equals(current)){
                                                imageThree = url;
                                                tvAddThree.setVisibility(View.GONE);
                                                ivImageThree.setVisibility(View.GONE);
                                                ivShowThree.setVisibility(View.VISIBLE);
                                                Message msg = new Message();
                                                msg.what = 4;
                                                handler.sendMessage(msg);
                                            }
                                            //进行删除操作
                                            File file = new File(filePath);
                                            // The compressed copy is deleted only after its URL is
                                            // stored. This is what makes a repeated save skip the
                                            // slot, since uploadImage first checks that the file
                                            // exists.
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
                            AddDiaryActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed request ends the chain: no later slot is uploaded,
                                    // and the diary is not submitted until save is pressed again.
                                    dialog.dismiss();
                                    if (XPushReceiver.hasNetwork(AddDiaryActivity.this)) {
                                        PubUtil.show(AddDiaryActivity.this, "上传图片失败");
                                    } else {
                                        PubUtil.show(AddDiaryActivity.this, PubUtil.ERR_NO_NETWORK);
                                    }
                                }
                            });
                        }
                    });
                    // The user id forms the last part of the upload path, and filePath names the
                    // local file to send.
                    helper.upload(ApiUrl.BASE_URL + "/client/user/upload/image/"+loginId , filePath, "skey="+skey);
                    dialog.show();
                }
            }
        }else{
            // With no login, nothing is uploaded or submitted; the chain simply ends here.
            LoginUtil.showLogin(this);
        }
    }

    /**
     * 提示去应用设置中开启存储权限
     */
    private void showToAppSettting(){
        String content = "请在-应用设置-权限-中\n允许晨光日记使用存储空间权限";
        // Only the value "confirm" opens the settings page; any other value just closes the
        // dialog.
        ConfirmDialog dialog = new ConfirmDialog(this, content, new ConfirmDialog.OnOKListener() {
            @Override
            public void getDialogValue(String str, ConfirmDialog dialog) {
                dialog.dismiss();
                if("confirm".equals(str)){
                    toAppSetting();
                }
            }
        });
        dialog.show();
    }

    private void toAppSetting(){
        Intent intent = new Intent();
        // Opens this app's details page in the system settings. Request code 500 routes the return
        // to the branch of onActivityResult that checks the storage permission again.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 500);
    }


    /**
     * 返回操作
     */
    private OnClickListener btnReturnListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 保存操作监听
     */
    private OnClickListener btnSaveListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text rules are checked before any upload starts, so an entry that cannot be
            // saved never uploads pictures. Message 1 starts the chain at slot one.
            String remark = edtRemark.getText().toString();
            if(PubUtil.isEmpty(remark)){
                PubUtil.show(AddDiaryActivity.this , "日记内容不能为空");
            }else if(remark != null && remark.length() < 10){
                PubUtil.show(AddDiaryActivity.this , "日记内容必须至少10个字符");
            }else{
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * 回调处理
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // Message values: 1, 2 and 3 set current to a slot and upload its local path, and 4
            // submits the diary. Each message after 1 is posted by the step before it, so slots
            // are handled strictly one after another. The Handler is built with the looper of the
            // thread that creates the activity, the main thread, so these steps run there.
            switch (msg.what){
                case 1:{
                    current = "one";
                    uploadImage(localOne);
                    break;
                }
                case 2:{
                    current = "two";
                    uploadImage(localTwo);
                    break;
                }
                case 3:{
                    current = "three";
                    uploadImage(localThree);
                    break;
                }
                case 4:{
                    submitData();
                    break;
                }

                default:break;
            }
        }
    };

    /**
     * 选择图片
     */
    private OnClickListener imageSelectListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // A slot that already holds a local picture opens ImageActivity to view it. The screen
            // gets the server URL when there is one, otherwise the local path, plus a flag naming
            // the slot. Request code 700 lets onActivityResult clear the slot if that screen sends
            // the flag back. An empty slot falls through to picking.
            if(v.getId() == rlImageOne.getId()){
                current = "one";
                if(!PubUtil.isEmpty(localOne)){
                    Intent intent = new Intent(AddDiaryActivity.this , ImageActivity.class);
                    intent.putExtra("image" , PubUtil.isEmpty(imageOne) ? localOne : imageOne);
                    intent.putExtra("flag" , "one");
                    startActivityForResult(intent , 700);
                    return;
                }
            }else if(v.getId() == rlImageTwo.getId()){
                current = "two";
                if(!PubUtil.isEmpty(localTwo)){
                    Intent intent = new Intent(AddDiaryActivity.this , ImageActivity.class);
                    intent.putExtra("image" , PubUtil.isEmpty(imageTwo) ? localTwo : imageTwo);
                    intent.putExtra("flag" , "two");
                    startActivityForResult(intent , 700);
                    return;
                }
            }else if(v.getId() == rlImageThree.getId()){
                current = "three";
                if(!PubUtil.isEmpty(localThree)){
                    Intent intent = new Intent(AddDiaryActivity.this , ImageActivity.class);
                    intent.putExtra("image" , PubUtil.isEmpty(imageThree) ? localThree : imageThree);
                    intent.putExtra("flag" , "three");
                    startActivityForResult(intent , 700);
                    return;
                }
            }
            // Without storage write permission, a runtime request is made with code 500 and the
            // picker is not shown on this tap.
            if(!PermissionUtil.hasPermiss(AddDiaryActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){

                ActivityCompat.requestPermissions(AddDiaryActivity.this , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} , 500);

            }else{
                ImageDialog dialog = new ImageDialog(AddDiaryActivity.this, new DialogCallBack() {
                    @Override
                    public void select(int idx) {
                        // Choice 1 goes to takePhoto and 2 goes to selectImage; other values are
                        // ignored. Both receive the tapped slot view.
                        switch (idx){
                            case 1:{
                                takePhoto(v);
                                break;
                            }
                            case 2:{
                                selectImage(v);
                                break;
                            }
                            default:break;
                        }
                    }
                });
                dialog.show();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 500 here is the return from the settings page opened by toAppSetting. On Android
        // 6.0 (M) and later the permission is checked again: if still denied, the settings prompt
        // is shown again, and if granted, a confirmation appears. Older versions do nothing here.
        if(requestCode == 500){
            //设置回调
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    showToAppSettting();
                } else {
                    PubUtil.show(this ,"获取权限成功");
                }
            }
        }else if(requestCode == 700){
            // Code 700 is the return from ImageActivity. A "result" extra of "one", "two" or
            // "three" clears that slot's local path and server URL and restores the add
            // placeholder. Missing data or a missing extra keeps every slot as it was.
            if(data != null && data.getStringExtra("result") != null){
                String result = data.getStringExtra("result");
                if("one".equals(result)){
                    localOne = "";
                    imageOne = "";
                    ivImageOne.setVisibility(View.VISIBLE);
                    tvAddOne.setVisibility(View.VISIBLE);
                    ivShowOne.setVisibility(View.GONE);
                }else if("two".equals(result)){
                    localTwo = "";
                    imageTwo = "";
                    ivImageTwo.setVisibility(View.VISIBLE);
                    tvAddTwo.setVisibility(View.VISIBLE);
                    ivShowTwo.setVisibility(View.GONE);
                }else if("three".equals(result)){
                    localThree = "";
                    imageThree = "";
                    ivImageThree.setVisibility(View.VISIBLE);
                    tvAddThree.setVisibility(View.VISIBLE);
                    ivShowThree.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // The Umeng calls here and in onPause come in pairs, so the analytics SDK sees when this
        // screen becomes visible and when it leaves.
        super.onResume();
    /* 统计页面 */
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    /* 统计页面 */
        MobclickAgent.onPause(this);
    }
}
