/*
 * Collects a free question (age, description and up to three photos) and posts it to the server.
 * Photos are taken or picked through the base class's TakePhoto via PhotoHelper, and takeSuccess
 * stores each compressed path in the slot named by the shared field current. Tapping a filled slot
 * opens ImageActivity instead, which can send back a slot name to clear. Submitting validates the
 * form and starts a Handler chain: messages 1 to 3 upload slots one, two and three in order, and
 * message 4 calls submitData, which joins the uploaded URLs into one attach value. Each step sends
 * the next message only after its own upload succeeds or is skipped.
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
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jph.takephoto.model.TImage;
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
 * Shown as a bottom sheet; the window is resized in onCreate, and the picker callbacks come from
 * BasePhotoActivity.
 */
public class AskFreeActivity extends BasePhotoActivity {
    private TextView tvTitle;
    private ImageButton btnReturn;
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
    private Button btnSave;
    private PhotoHelper photoHelper;
    /**
     * Compressed local path of each slot; null or empty means the slot has no photo, and the tap
     * listener uses this to choose between preview and picker.
     */
    private String localOne;
    private String localTwo;
    private String localThree;
    /**
     * Slot being picked or uploaded. The picker, takeSuccess, uploadImage and its callback all
     * read it, so a pick and an upload chain must not run at once.
     */
    private String current="one";
    /**
     * Server URL of each slot after upload, joined by submitData; cleared together with the local
     * path when ImageActivity returns that slot's name.
     */
    private String imageOne;
    private String imageTwo;
    private String imageThree;
    private EditText edtAge;
    private EditText edtContent;
    private TextView tvCount;
    private TextView tvSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_free);
        tvTitle=(TextView) findViewById(R.id.tv_title);

        tvSubmit=(TextView) findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(btnSaveListener);

        edtAge=(EditText)findViewById(R.id.edt_age);
        tvCount=(TextView) findViewById(R.id.tv_count);
        edtContent=(EditText)findViewById(R.id.edt_content);
        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows 300 minus the typed length, so 12 characters show 288; nothing in this
                // code caps the length, so more than 300 gives a negative number.
                int length=edtContent.getText().length();
                tvCount.setText("剩余"+(300-length)+"字");
            }
        });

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
        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(btnSaveListener);
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AskFreeActivity.this.finish();
            }
        });

        // Zero padding, full width, content height and bottom gravity make the window sit at the
        // bottom of the screen like a sheet.
        Window win = this.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
        // Created last in onCreate; takePhoto and selectImage are only reached from later taps, so
        // it is set by then.
        photoHelper=new PhotoHelper();
    }

    /**
     * getTakePhoto comes from BasePhotoActivity; the picked image arrives later through
     * takeSuccess, takeFail or takeCancel, not as a return value.
     */
    private void takePhoto(View view) {
        photoHelper.takePhoto(view, getTakePhoto());
    }

    private void selectImage(View view) {
        photoHelper.selectImage(view, getTakePhoto());
    }

    /**
     * Shared by all three slots: a filled slot opens a preview, an empty one goes through the
     * storage permission check and then the camera-or-gallery dialog.
     */
    private View.OnClickListener imageSelectListener= new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // current is set before the filled check, so an empty slot's pick result lands in the
            // slot just tapped.
            if(v.getId() == rlImageOne.getId()){
                current="one";
                if(!PubUtil.isEmpty(localOne)){
                    Intent intent=new Intent(AskFreeActivity.this, ImageActivity.class);
                    // Prefers the uploaded URL over the local path; after an upload the local copy
                    // is deleted, so the URL is the one still reachable.
                    intent.putExtra("image",PubUtil.isEmpty(imageOne) ? localOne : imageOne);
                    intent.putExtra("flag","one");
                    // Request code 700 is matched in onActivityResult, where a returned slot name
                    // clears that slot.
                    startActivityForResult(intent,700);
                    return;
                }
            } else if(v.getId() == rlImageTwo.getId()){
                current="two";
                if(!PubUtil.isEmpty(localTwo)){
                    Intent intent=new Intent(AskFreeActivity.this, ImageActivity.class);
                    intent.putExtra("image",PubUtil.isEmpty(imageTwo) ? localTwo : imageTwo);
                    intent.putExtra("flag","two");
                    startActivityForResult(intent,700);
                    return;
                }
            } else if(v.getId() == rlImageThree.getId()){
                current="three";
                if(!PubUtil.isEmpty(localThree)){
                    Intent intent=new Intent(AskFreeActivity.this, ImageActivity.class);
                    intent.putExtra("image",PubUtil.isEmpty(imageThree) ? localThree : imageThree);
                    intent.putExtra("flag","three");
                    startActivityForResult(intent,700);
                    return;
                }
            }
            // Without permission this tap only requests it with code 500; the picker dialog is
            // then opened from onRequestPermissionsResult if granted.
            if(!PermissionUtil.hasPermiss(AskFreeActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                ActivityCompat.requestPermissions(AskFreeActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},500);
            }else {

                ImageDialog dialog=new ImageDialog(AskFreeActivity.this, new DialogCallBack() {
                    @Override
                    public void select(int idx) {
                        // 1 opens the camera, 2 the gallery; any other index leaves the slot as it
                        // was.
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
     * Cancel and failure only delegate, so the slot in current keeps whatever it held before.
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
    public void takeSuccess(final TResult result) {
        // Only the first image is used; a null or empty list changes nothing.
        super.takeSuccess(result);
        if(result.getImages()!=null && result.getImages().size()>0){
            if("one".equals(current)) {
                // The compressed path, not the original, is what uploadImage sends and later
                // deletes.
                localOne = result.getImages().get(0).getCompressPath();
                tvAddOne.setVisibility(View.GONE);
                ivImageOne.setVisibility(View.GONE);
                ivShowOne.setVisibility(View.VISIBLE);
                // The add hint and placeholder are hidden and the chosen file is shown in the
                // preview view.
                Glide.with(this).load(new File(result.getImages().get(0).getCompressPath())).into(ivShowOne);
            }else if("two".equals(current)) {
                localTwo = result.getImages().get(0).getCompressPath();
                tvAddTwo.setVisibility(View.GONE);
                ivImageTwo.setVisibility(View.GONE);
                ivShowTwo.setVisibility(View.VISIBLE);
                Glide.with(this).load(new File(result.getImages().get(0).getCompressPath())).into(ivShowTwo);
            }else if("three".equals(current)) {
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
        // Code 500 is shared with the permission request and with toAppSetting, so returning from
        // the system settings screen rechecks the permission; below M runtime permissions do not
        // apply and nothing happens.
        if (requestCode == 500) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    showToAppSettting();
                }else{
                    PubUtil.show(this,"获取权限成功");
                }
            }
        }
        else if (requestCode == 700) {
            // ImageActivity returns the slot name under "result"; no data or no name means the
            // slot is kept.
            if(data!=null && data.getStringExtra("result")!=null){
                String result=data.getStringExtra("result");
                if("one".equals(result)){
                    // Both path and URL are cleared, so submitData leaves the slot out and the
                    // next tap opens the picker again.
                    localOne="";
                    imageOne="";
                    ivImageOne.setVisibility(View.VISIBLE);
                    tvAddOne.setVisibility(View.VISIBLE);
                    ivShowOne.setVisibility(View.GONE);
                }else if("two".equals(result)){
                    localTwo="";
                    imageTwo="";
                    ivImageTwo.setVisibility(View.VISIBLE);
                    tvAddTwo.setVisibility(View.VISIBLE);
                    ivShowTwo.setVisibility(View.GONE);
                }else if("three".equals(result)){
                    localThree="";
                    imageThree="";
                    ivImageThree.setVisibility(View.VISIBLE);
                    tvAddThree.setVisibility(View.VISIBLE);
                    ivShowThree.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Drives the upload chain one step per message: 1 to 3 upload a slot, 4 submits. The handler
     * is built with the activity on the main thread, so each step runs there.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // current is set before uploading because uploadImage and its response
                    // callback read it to pick the next message.
                    current="one";
                    uploadImage(localOne);
                    break;
                case 2:
                    current="two";
                    uploadImage(localTwo);
                    break;
                case 3:
                    current="three";
                    uploadImage(localThree);
                    break;
                case 4:
                    submitData();
                    break;
            }
        }
    };

    private void uploadImage(final String filePath){
        // Without a uid or skey the login screen is shown and no next message is sent, so the
        // chain stops before submitData.
        final String loginId=LoginUtil.getUid(this);
        final String skey=LoginUtil.getSkey(this);
        if(loginId==null || skey==null){
            LoginUtil.showLogin(this);
            return;
        }
        // An empty slot, or one whose copy was already uploaded and deleted, is skipped by sending
        // the next step directly. So with only slot two filled, the chain goes
        // 1 -> 2 (upload) -> 3 -> 4, and submitData still runs.
        if(PubUtil.isEmpty(filePath) || !new File(filePath).exists()){
            if("one".equals(current)){
                Message msg=new Message();
                msg.what=2;
                handler.sendMessage(msg);
            }
            else if("two".equals(current)){
                Message msg=new Message();
                msg.what=3;
                handler.sendMessage(msg);
            }
            else if("three".equals(current)){
                Message msg=new Message();
                msg.what=4;
                handler.sendMessage(msg);
            }
            return;
        }
        // A fresh helper and dialog per upload; the dialog text names which of the three photos is
        // being sent.
        HttpHelper helper = new HttpHelper();
        final UploadDialog dialog=new UploadDialog(this);
        if("one".equals(current)){
            dialog.setText("正在上传第1张图");
        }else if("two".equals(current)){
            dialog.setText("正在上传第2张图");
        }else if("three".equals(current)){
            dialog.setText("正在上传第3张图");
        }
        if(filePath!=null) {
            // Callbacks may run off the main thread, so each one switches to the UI thread before
            // touching views or the handler.
            helper.setCallBack(new HttpCallBack() {
                @Override
                public void success(final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            try {
                                JSONObject object = new JSONObject(result);
                                // An Error response stops the chain, since no next message is
                                // sent; pressing submit again restarts it from slot one.
                                if ("Error".equals(object.getString("type"))) {
                                    PubUtil.show(AskFreeActivity.this, "上传图片失败，请稍后再试");
                                } else if ("Upload".equals(object.getString("type"))) {
                                    String url = object.getString("url");
                                    // current is still this upload's slot here, because the chain
                                    // waits for this response before moving on.
                                    if("one".equals(current)){
                                        imageOne=url;
                                        tvAddOne.setVisibility(View.GONE);
                                        ivImageOne.setVisibility(View.GONE);
                                        ivShowOne.setVisibility(View.VISIBLE);
                                        Message msg=new Message();
                                        msg.what=2;
                                        handler.sendMessage(msg);
                                    }
                                    else if("two".equals(current)){
                                        imageTwo=url;
                                        tvAddTwo.setVisibility(View.GONE);
                                        ivImageTwo.setVisibility(View.GONE);
                                        ivShowTwo.setVisibility(View.VISIBLE);
                                        Message msg=new Message();
                                        msg.what=3;
                                        handler.sendMessage(msg);
                                    }
                                    else if("three".equals(current)){
                                        imageThree=url;
                                        tvAddThree.setVisibility(View.GONE);
                                        ivImageThree.setVisibility(View.GONE);
                                        ivShowThree.setVisibility(View.VISIBLE);
                                        Message msg=new Message();
                                        msg.what=4;
                                        handler.sendMessage(msg);
                                    }
                                    // The compressed local copy is deleted once uploaded; a resubmit
                                    // after a later failure skips it and keeps its url.
                                    File file=new File(filePath);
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
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if(XPushReceiver.hasNetwork(AskFreeActivity.this)) {
                                PubUtil.show(AskFreeActivity.this, "上传图片失败");
                            }else{
                                PubUtil.show(AskFreeActivity.this, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    });
                }
            });
            // The user id goes in the path and the session key is passed separately as skey=...;
            // the result returns through the callback set above.
            helper.upload(ApiUrl.BASE_URL + "/client/user/upload/image/" + loginId, filePath, "skey=" + skey);
            // Shown after the upload starts; both callbacks dismiss it on the UI thread.
            dialog.show();
        }
    }

    /**
     * Reached only as message 4 of the chain, after every slot was uploaded or skipped.
     */
    private void submitData() {
        String age=edtAge.getText().toString();
        String content=edtContent.getText().toString();
        String attach="";
        // Each non-empty URL gets a trailing comma: with URLs a and c this builds "a,c," and the
        // trim below makes it "a,c".
        if(!PubUtil.isEmpty(imageOne)){
            attach+=imageOne+",";
        }
        if(!PubUtil.isEmpty(imageTwo)){
            attach+=imageTwo+",";
        }
        if(!PubUtil.isEmpty(imageThree)){
            attach+=imageThree+",";
        }
        // With no photos attach stays empty and is sent as an empty value.
        if(attach.length()>1){
            attach=attach.substring(0,attach.length()-1);
        }
        HttpHelper helper = new HttpHelper();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // Only a body equal to PubUtil.SUCCESS counts as success; the caller then
                        // gets result code 200 with result=success and this screen closes.
                        if (PubUtil.SUCCESS.equals(result)) {
                            PubUtil.show(AskFreeActivity.this, "提交成功");
                            Intent data = new Intent();
                            data.putExtra("result","success");
                            setResult(200, data);
                            finish();
                        } else {
                            // Any other body is appended to the failure toast as is.
                            PubUtil.show(AskFreeActivity.this, "提交失败,请稍后再试!" + result);
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (XPushReceiver.hasNetwork(AskFreeActivity.this)) {
                            PubUtil.show(AskFreeActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(AskFreeActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });
            }
        });
        // No null check here: the chain only reaches this after uploadImage has already required
        // both values.
        String uid = LoginUtil.getUid(this);
        String skey = LoginUtil.getSkey(this);
        // rid is always sent empty. Age and content are URL-encoded, so an '&' or '=' in them
        // stays inside its value.
        String params = "uid=" + uid + "&rid="+"&age="+Uri.encode(age)+"&subject="+Uri.encode(content)+"&attach="+attach;
        helper.post(ApiUrl.BASE_URL + "/client/question/ask/free", params, "skey=" + skey);
    }

    /**
     * Used by both tvSubmit and btnSave, so either starts the same chain.
     */
    private View.OnClickListener btnSaveListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String age=edtAge.getText().toString();
            String content=edtContent.getText().toString();
            // Age must be non-empty; its format is not checked here.
            if(PubUtil.isEmpty(age)){
                PubUtil.show(AskFreeActivity.this,"年龄不能为空");
                return;
            }
            // Counts every character, spaces included: nine characters are rejected, ten pass.
            if(content.length()<10){
                PubUtil.show(AskFreeActivity.this,"至少10个字符");
                return;
            }
            // Starting at 1 means every submit walks all three slots; already uploaded slots are
            // skipped inside uploadImage.
            Message msg=new Message();
            msg.what=1;
            handler.sendMessage(msg);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the request made from the slot tap listener.
        if (requestCode == 500) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // An interrupted request delivers empty results: nothing to act on.
                if (grantResults.length == 0) {
                    return;
                }
                // Only the first entry is checked, since a single permission was requested.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // A false rationale after denial means the system will not ask again, so the
                    // user is sent to settings; a plain denial closes the screen.
                    boolean isTip= shouldShowRequestPermissionRationale(permissions[0]);
                    if(!isTip){
                        showToAppSettting();
                    }else{
                        finish();
                    }
                } else {
                    // On grant the picker opens at once; the slot is the one already stored in
                    // current by the tap that asked for permission.
                    ImageDialog dialog=new ImageDialog(AskFreeActivity.this, new DialogCallBack() {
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
     * Asks the user to allow storage in the app settings; only a "confirm" answer opens them,
     * anything else just closes the dialog.
     */
    private void showToAppSettting(){
        String content="请在-应用设置-权限-中\n允许天人孕育使用存储空间权限";
        new ConfirmDialog(AskFreeActivity.this, content, new ConfirmDialog.OnOKListener() {
            @Override
            public void getDialogValue(String msg, ConfirmDialog dialog) {
                dialog.dismiss();
                if("confirm".equals(msg)){
                    toAppSetting();
                }
            }
        }).show();
    }

    /**
     * 跳转到应用设置
     */
    private void toAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI for this app opens its own details page in the system settings.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Code 500 makes onActivityResult recheck the permission when the user comes back.
        startActivityForResult(intent, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics library can track this screen's visible time.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
