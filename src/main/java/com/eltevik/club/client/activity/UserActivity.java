/*
 * Lets a signed-in user fill in or edit a profile: nickname, whether the baby is born or expected
 * with its date, the baby's sex, a province-city-area location and an avatar. On creation it wires
 * the views, starts loading the location lists, and, when logged in, fetches the current profile;
 * the response goes through a handler on the main looper, which fills the fields and loads the
 * avatar. Tapping the avatar checks storage permission, then offers camera or gallery; the chosen
 * image goes to HeaderActivity, and a "refresh" reply marks the avatar as present. Saving needs
 * that avatar and passing validation, then posts the form. When opened with from set to "login",
 * leaving is blocked until a save succeeds.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.callback.DialogCallBack;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.JsonBean;
import com.eltevik.club.client.entity.VResult;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.ParamUtil;
import com.eltevik.club.client.utils.PermissionUtil;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.ProvCitySingle;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.utils.Transfer;
import com.eltevik.club.client.widget.ConfirmDialog;
import com.eltevik.club.client.widget.ImageDialog;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * hideKeyboard and showStatusBar, called below without a receiver and not declared here, come from
 * BaseActivity.
 */
public class UserActivity extends BaseActivity {

    /**
     * Set only in the camera-thumbnail branch of onActivityResult, where the bitmap is written to
     * upheader.jpg in the SD directory.
     */
    private String filePath;//拍照返回的图片的路径

    /**
     * The Message.what that initUserInfo's success callback sends and the handler's switch
     * matches.
     */
    private final int USER_INFO = 200;

    /**
     * Three parallel lists for the location picker: cityItems.get(i) holds the cities of province
     * i, and areaItems.get(i).get(j) holds the areas of city j in that province. They start empty
     * and are replaced as a whole by the ProvCitySingle callback.
     */
    private ArrayList<JsonBean> provItems = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityItems = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> areaItems = new ArrayList<>();

    /**
     * Request code for the HeaderActivity round trip; both image sources end here.
     */
    private final static int CODE_IMG_RESULT = 200;
    /**
     * Request code for the camera capture intent.
     */
    private final static int CODE_IMG_CAMEIA = 300;

    /**
     * Request code for the gallery pick; the literals 500 and 808 further down are the storage and
     * camera permission codes, reused for the return from the settings screen.
     */
    private final static int CODE_PICK_IMAGE = 1;


    private ImageButton btnReturn;  //返回

    /**
     * By the code, rbBorn selects type "born" with edtBabyBirth as the date and rbUnBorn selects
     * "unborn" with edtBirth.
     */
    private RadioButton rbBorn;     //是否怀孕
    private RadioButton rbUnBorn;   //是否怀孕

    /**
     * These two layouts are swapped by rbCheckListener so only the date row for the selected case
     * is visible.
     */
    private RelativeLayout rlUnBorn;  //未生宝宝
    private RelativeLayout rlBorn;    //已经生宝宝

    /**
     * Shown only while rbBorn is checked; the sex is still read from rbBoy on save either way.
     */
    private RadioGroup rgSex;
    private RadioButton rbBoy;
    private RadioButton rbGirl;

    private EditText edtNick;       //昵称
    private EditText edtBirth;      //怀孕预产期
    private EditText edtBabyBirth;  //宝宝出生日期
    private EditText edtArea;       //所在城市

    private ImageView ivHeader;     //头像上传
    private ImageView ivSelectDate;   //日期选择
    private ImageView ivSelectBirth;  //日期选择

    private Button btnSaveUser;     //保存用户数据

    /**
     * Assigned on save to the avatar URL for the uid and sent as the head parameter.
     */
    private String header = "";
    private String prov = "";
    private String city = "";
    private String area = "";

    /**
     * Read by onBackPressed and btnReturnListener; only a successful save sets it to 1.
     */
    private int state = 0;//用于控制资料是否已经成功完善,0:没有完善,1:已经完善

    /**
     * Gate for saving: true after HeaderActivity replies "refresh" or after the server avatar
     * loads; false if that load fails.
     */
    private boolean isHeader = false;//头像是否上传

    /**
     * Type and date as loaded from the server; if the profile never loaded they stay null, so the
     * comparison on save counts as a change.
     */
    private String beforeType;
    private String beforeDate;



    /**
     * Intent extra; the value "login" turns on the must-complete-profile rule.
     */
    private String from;

    /**
     * Returns the flag autoboxed to Boolean.
     */
    public Boolean getIsHeader() {
        return this.isHeader;
    }

    /**
     * Created in the instance initializer at the end of the class, bound to the looper of the
     * constructing thread, so handleMessage runs where views can be touched.
     */
    private Handler handler;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Read first because both back paths compare against it.
        this.from = this.getIntent().getStringExtra("from");
        this.btnReturn = (ImageButton) this.findViewById(R.id.btn_return);
        this.btnReturn.setOnClickListener(this.btnReturnListener);
        //是否怀孕
        this.rbBorn = (RadioButton) this.findViewById(R.id.rb_born);
        this.rbUnBorn = (RadioButton) this.findViewById(R.id.rb_unborn);
        this.rbBorn.setOnCheckedChangeListener(this.rbCheckListener);
        this.rbUnBorn.setOnCheckedChangeListener(this.rbCheckListener);
        this.rlUnBorn = (RelativeLayout) this.findViewById(R.id.rl_unborn);
        this.rlBorn = (RelativeLayout) this.findViewById(R.id.rl_born);
        this.rgSex = (RadioGroup) this.findViewById(R.id.rg_sex);
        this.rbBoy = (RadioButton) this.findViewById(R.id.rb_boy);
        this.rbGirl = (RadioButton) this.findViewById(R.id.rb_girl);
        //昵称
        this.edtNick = (EditText) this.findViewById(R.id.edt_nick);
        //日期
        this.edtBirth = (EditText) this.findViewById(R.id.edt_birth);
        this.edtBabyBirth = (EditText) this.findViewById(R.id.edt_baby_birth);
        this.edtArea = (EditText) this.findViewById(R.id.edt_area);
        this.edtBirth.setOnClickListener(this.dateClickListener);
        this.edtBabyBirth.setOnClickListener(this.dateClickListener);
        this.edtArea.setOnClickListener(this.cityClickListener);
        //头像上传
        this.ivHeader = (ImageView) this.findViewById(R.id.iv_header);
        this.ivHeader.setOnClickListener(this.ivHeaderListener);
        //日期选择
        this.ivSelectDate = (ImageView) this.findViewById(R.id.iv_select_date);
        this.ivSelectDate.setOnClickListener(this.dateClickListener);
        this.ivSelectBirth = (ImageView) this.findViewById(R.id.iv_select_birth);
        this.ivSelectBirth.setOnClickListener(this.dateClickListener);
        //保存按钮
        this.btnSaveUser = (Button) this.findViewById(R.id.btn_save_user);
        this.btnSaveUser.setOnClickListener(this.btnSaveUserListener);
        //加载用户信息
        if (PubUtil.isLogin(this)) {
            this.initUserInfo();
        }


        // Returns true only for an Enter key event, consuming it; IME actions arrive with a null
        // event and fall through to default handling.
        this.edtNick.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        // Loads asynchronously; until the callback runs the picker gets the empty initial lists.
        ProvCitySingle.getInstance().loadData(this, new ProvCitySingle.CallBack() {
            @Override
            public void result(ArrayList<JsonBean> provItems, ArrayList<ArrayList<String>> cityItems, ArrayList<ArrayList<ArrayList<String>>> areaItems) {
                UserActivity.this.provItems = provItems;
                UserActivity.this.cityItems = cityItems;
                UserActivity.this.areaItems = areaItems;
            }
        });
        this.showStatusBar();
    }

    /**
     * Sends a GET for the user's profile with the session key as the second argument. The success
     * body is handed to the handler instead of being parsed here, so parsing and view updates
     * happen on the handler's looper; on error it picks the message by whether a network is
     * present.
     */
    private void initUserInfo() {
        String uid = LoginUtil.getUid(this);
        String skey = LoginUtil.getSkey(this);
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(String result) {
                // The raw response travels under the "result" key of the message bundle.
                Message msg = new Message();
                msg.what = USER_INFO;
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                msg.setData(bundle);
                UserActivity.this.handler.sendMessage(msg);
            }

            @Override
            public void error(String error) {
                if (XPushReceiver.hasNetwork(UserActivity.this)) {
                    PubUtil.show(UserActivity.this, PubUtil.ERR_GET_DATA);
                } else {
                    PubUtil.show(UserActivity.this, PubUtil.ERR_NO_NETWORK);
                }
            }
        });
        helper.get(ApiUrl.BASE_URL + "/client/user/info/" + uid, "skey=" + skey);
    }

    /**
     * URL-encodes a form value as UTF-8, e.g. "a b&c" becomes "a+b%26c". If the encoding were
     * reported unsupported the raw value is returned, which UTF-8 on the Java platform never
     * triggers.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Opens any app that returns image content; the reply arrives in onActivityResult under
     * CODE_PICK_IMAGE.
     */
    public void selectImage() {
        Intent intent = new Intent();
        intent.setType("image/*");//选择图片
        intent.setAction(Intent.ACTION_GET_CONTENT);
        this.startActivityForResult(intent, CODE_PICK_IMAGE);
    }

    /**
     * Without camera permission it only requests it with code 808 and returns; on grant
     * onRequestPermissionsResult calls this again, which then starts the camera. No output file is
     * passed, so the camera replies with a data URI or a thumbnail bitmap in the extras.
     */
    public void takePhoto() {
        if (PubUtil.hasSDCard()) {
            //先获取系统权限
            if (!PermissionUtil.hasPermiss(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 808);
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                this.startActivityForResult(intent, CODE_IMG_CAMEIA);
            }
        } else {
            PubUtil.show(this, "请插入SD卡");
        }
    }

    /**
     * resultCode is not checked; each branch acts only when data is non-null, so a cancelled pick
     * that returns no intent does nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE_PICK_IMAGE) {
            if (data != null) {
                // Gallery picks go to HeaderActivity as a URI string tagged "images"; its reply
                // comes back under CODE_IMG_RESULT.
                Uri uri = data.getData();
                Intent intent = new Intent(this, HeaderActivity.class);
                intent.putExtra("from", "images");
                intent.putExtra("uri", uri.toString());
                this.startActivityForResult(intent, CODE_IMG_RESULT);
            }
        } else if (requestCode == CODE_IMG_RESULT) {
            if (data != null) {
                String result = data.getStringExtra("result");
                // Only the reply "refresh" counts as a completed avatar upload.
                if ("refresh".equals(result)) {
                    this.isHeader = true;
                    String loginId = LoginUtil.getUid(this);
                    if (loginId != null) {
                        // The random t parameter gives a new URL each time, so the image loader
                        // fetches the new avatar instead of reusing the cached one for the same
                        // URL.
                        String headerUrl = ApiUrl.PRE_USER_HEADER + "/" + loginId + "?t=" + PubUtil.getRandom(this);
                        ImageLoader.getInstance().displayImage(headerUrl, this.ivHeader, Config.HEADER_IMG_OPTION);
                        File file = new File(PubUtil.getSDDir().toString() + "/upheader.jpg");
                        // deleteOnExit only schedules the temporary camera file for removal when
                        // the JVM exits; it is not deleted now.
                        file.deleteOnExit();
                    } else {
                        // With no uid the upload cannot be tied to a user, so the screen closes.
                        PubUtil.show(this, "登录超时,请重新登录!");
                        this.finish();
                    }
                }
            }
        } else if (requestCode == CODE_IMG_CAMEIA) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    // No URI means the camera put a thumbnail bitmap in the extras under "data".
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap photo = (Bitmap) bundle.get("data");
                        if (PubUtil.hasSDCard()) {
                            //创建一个文件，用于保存图片
                            this.filePath = PubUtil.getSDDir().toString() + "/upheader.jpg";
                            // If the bitmap is written, the file path goes to HeaderActivity
                            // tagged "photos"; if not, the thumbnail is only shown locally and
                            // isHeader stays unchanged, so saving remains blocked.
                            boolean isOk = PubUtil.bitMapToImage(photo, filePath);
                            if (isOk) {
                                Intent intent = new Intent(this, HeaderActivity.class);
                                intent.putExtra("uri", filePath);
                                intent.putExtra("from", "photos");
                                this.startActivityForResult(intent, CODE_IMG_RESULT);
                            } else {
                                this.ivHeader.setImageBitmap(photo);
                            }
                        }
                    }
                } else {
                    // A camera reply carrying a URI is handled like a gallery pick.
                    Intent intent = new Intent(this, HeaderActivity.class);
                    intent.putExtra("uri", uri.toString());
                    intent.putExtra("from", "images");
                    this.startActivityForResult(intent, CODE_IMG_RESULT);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 500 and 808 here are returns from the app settings screen opened by toAppSetting
        // or toCameraAppSetting. The permission is checked again, and a still-denied result shows
        // the same prompt again, so the user keeps being sent to settings until granting or
        // cancelling.
        if (requestCode == 500) {
            // Below Android M permissions are granted at install, so there is nothing to recheck.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    this.showToAppSettting();
                } else {
                    PubUtil.show(this, "获取权限成功");
                }
            }
        } else if (requestCode == 808) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    this.showCameraToAppSettting();
                } else {
                    PubUtil.show(this, "获取权限成功");
                }
            }
        }
    }

    /**
     * Handles the replies to the storage request made from ivHeaderListener (500) and the camera
     * request made from takePhoto (808).
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 500) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 请求被中断时结果为空
                if (grantResults.length == 0) {
                    return;
                }
                // When the system will not show a rationale (the user chose not to be asked again)
                // the user is sent to settings; a plain denial closes the screen.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    boolean showRationale = this.shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRationale) {
                        this.showToAppSettting();
                    } else {
                        this.finish();
                    }
                } else {
                    // Storage granted: shows the same chooser as ivHeaderListener, where index 1
                    // takes a photo, 2 picks from the gallery and any other index does nothing.
                    ImageDialog dialog = new ImageDialog(this, new DialogCallBack() {
                        @Override
                        public void select(int idx) {
                            switch (idx) {
                                case 1:
                                    UserActivity.this.takePhoto();
                                    break;
                                case 2:
                                    UserActivity.this.selectImage();
                                    break;
                            }
                        }
                    });
                    dialog.show();
                }
            }
        } else if (requestCode == 808) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A camera denial with a rationale still available does nothing; a grant calls
                // takePhoto, which now passes its permission check.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    boolean showRationale = this.shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRationale) {
                        this.showCameraToAppSettting();
                    }
                } else {
                    this.takePhoto();
                }
            }
        }
    }

    /**
     * The listener gets "confirm" when the user accepts; any other value only dismisses the
     * dialog.
     */
    private void showToAppSettting() {
        String content = "请在-应用设置-权限-中\n允许示例应用使用存储空间权限";
        ConfirmDialog dialog = new ConfirmDialog(this, content, new ConfirmDialog.OnOKListener() {
            @Override
            public void getDialogValue(String str, ConfirmDialog dialog) {
                dialog.dismiss();
                if ("confirm".equals(str)) {
                    UserActivity.this.toAppSetting();
                }
            }
        });
        dialog.show();
    }

    private void showCameraToAppSettting() {
        String content = "请在-应用设置-权限-中\n允许示例应用使用相机权限";
        ConfirmDialog dialog = new ConfirmDialog(this, content, new ConfirmDialog.OnOKListener() {
            @Override
            public void getDialogValue(String str, ConfirmDialog dialog) {
                dialog.dismiss();
                if ("confirm".equals(str)) {
                    UserActivity.this.toCameraAppSetting();
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens this app's details page in system settings via a package: URI. It is started for
     * result with 500, so returning triggers the storage recheck in onActivityResult.
     */
    private void toAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        this.startActivityForResult(intent, 500);
    }

    /**
     * Same as toAppSetting but with code 808, so returning triggers the camera recheck.
     */
    private void toCameraAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        this.startActivityForResult(intent, 808);
    }


    @Override
    public void onBackPressed() {
        // Back is swallowed with a prompt while the screen came from login and no save has
        // succeeded.
        if ("login".equals(this.from) && this.state == 0) {
            PubUtil.show(this, "请先完善个人资料");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shared by both date fields and both calendar icons. The target field depends on rbUnBorn at
     * selection time, not on the view tapped: with "unborn" checked the date goes to edtBirth,
     * otherwise to edtBabyBirth.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard(v);
            String title = rbUnBorn.isChecked() ? "预产期" : "宝宝生日";
            TimePickerView pvTime = new TimePickerView.Builder(UserActivity.this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // Produces a four-digit year, two-digit month and two-digit day joined by
                    // dashes, the text later sent as date.
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                    if (rbUnBorn.isChecked()) {
                        edtBirth.setText(fmt.format(date));
                    } else {
                        edtBabyBirth.setText(fmt.format(date));
                    }
                }
            }).setType(new boolean[]{true, true, true, false, false, false})
                    .isCenterLabel(false)
                    .setSubmitColor(0xFFF364AA)
                    .setTitleText(title)
                    .build();
            // The picker opens on today each time, not on the date already in the field.
            pvTime.setDate(Calendar.getInstance());
            pvTime.show();
        }
    };

    /**
     * Builds the location text from the three picked indices; for options (0, 1, 2) it is
     * provItems.get(0) text, "-", cityItems.get(0).get(1), "-", areaItems.get(0).get(1).get(2).
     * The save handler splits that text on "-".
     */
    private View.OnClickListener cityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard(v);
            OptionsPickerView pvOptions = new OptionsPickerView.Builder(UserActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    String tx = provItems.get(options1).getPickerViewText()
                            + "-" + cityItems.get(options1).get(options2)
                            + "-" + areaItems.get(options1).get(options2).get(options3);
                    edtArea.setText(tx);
                }
            }).setTitleText("城市选择")
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK)
                    .setContentTextSize(20)
                    .setOutSideCancelable(false)
                    .build();

            // Passes the current lists on every open, so data that loaded after onCreate is used.
            pvOptions.setPicker(provItems, cityItems, areaItems);
            pvOptions.show();
        }
    };


    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same rule as onBackPressed, applied to the on-screen return button.
            if ("login".equals(from) && state == 0) {
                PubUtil.show(UserActivity.this, "请先完善个人资料");
            } else {
                UserActivity.this.finish();
            }
        }
    };

    private View.OnClickListener btnSaveUserListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The avatar is checked before the form validation, so a missing avatar is reported
            // first.
            if (!isHeader) {
                PubUtil.show(UserActivity.this, "请上传您的头像");
            } else {
                // Validation under the rule key "user:save:info" is given the activity itself;
                // only its pass flag and message are used here.
                VResult result = ParamUtil.validate("user:save:info", UserActivity.this);
                if (!result.isPass()) {
                    PubUtil.show(UserActivity.this, result.getMessage());
                } else {
                    // The uid comes from preferences, defaulting to an empty string, unlike
                    // initUserInfo which uses LoginUtil.
                    final String uid = PrefUtil.getString("uid", "", UserActivity.this);
                    final String nick = edtNick.getText().toString();
                    final String type = rbBorn.isChecked() ? "born" : "unborn";
                    // Which date field is sent follows the same radio state that chooses type.
                    final String date = rbBorn.isChecked() ? edtBabyBirth.getText().toString() : edtBirth.getText().toString();
                    // Stored without the cache-busting t parameter used when displaying the
                    // avatar.
                    header = ApiUrl.PRE_USER_HEADER + "/" + uid;

                    HttpHelper helper = new HttpHelper();
                    // Shown after the post is issued and dismissed on the UI thread in both
                    // callbacks.
                    final LoadingDialog dialog = new LoadingDialog(UserActivity.this);
                    helper.setCallBack(new HttpCallBack() {
                        @Override
                        public void success(final String result) {
                            UserActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    // Only a body equal to PubUtil.SUCCESS counts as saved; any
                                    // other body goes to ErrUtil.
                                    if (PubUtil.SUCCESS.equals(result)) {
                                        state = 1;
                                        // Records the profile as completed under "state" and
                                        // caches the new nickname.
                                        PrefUtil.putString("state", "2", UserActivity.this);
                                        PrefUtil.putString("nick", nick, UserActivity.this);
                                        if (Transfer.personalPager != null) {
                                            Transfer.personalPager.refresh();
                                        }
                                        PubUtil.show(UserActivity.this, "保存成功");
                                        // Flags "birth" when type or date differ from what was
                                        // loaded; e.g. loaded "unborn" and saved "born" sets it,
                                        // an unchanged pair does not.
                                        if (!type.equals(beforeType) || !date.equals(beforeDate)) {
                                            PrefUtil.putBoolean("birth", true, UserActivity.this);
                                        }
                                        UserActivity.this.finish();
                                    } else {
                                        ErrUtil.handleError(result, UserActivity.this);
                                    }
                                }
                            });
                        }

                        @Override
                        public void error(String error) {
                            UserActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    if (XPushReceiver.hasNetwork(UserActivity.this)) {
                                        PubUtil.show(UserActivity.this, PubUtil.ERR_GET_DATA);
                                    } else {
                                        PubUtil.show(UserActivity.this, PubUtil.ERR_NO_NETWORK);
                                    }
                                }
                            });
                        }
                    });
                    // Only text with exactly three dash-separated parts fills the location; an
                    // empty field splits to one part and a name containing "-" to more than three,
                    // and both send all three empty.
                    String[] areas = edtArea.getText().toString().split("-");
                    String prov = "";
                    String city = "";
                    String area = "";
                    if (areas != null && areas.length == 3) {
                        prov = areas[0];
                        city = areas[1];
                        area = areas[2];
                    }
                    // "1" for boy, otherwise "0"; sent even for "unborn", where the sex row is
                    // hidden.
                    String bsex = rbBoy.isChecked() ? "1" : "0";
                    // type is a fixed literal, so it is the one value not encoded.
                    String params = "uid=" + encodeParam(uid) + "&nick=" + encodeParam(nick) + "&head=" + encodeParam(header)
                            + "&type=" + type + "&date=" + encodeParam(date) + "&bsex=" + bsex
                            + "&prov=" + encodeParam(prov) + "&city=" + encodeParam(city) + "&area=" + encodeParam(area);
                    // The session key goes as the third argument, separately from the form body.
                    helper.post(ApiUrl.BASE_URL + "/client/user/perfect/info", params, "skey=" + PrefUtil.getString("skey", "", UserActivity.this));
                    dialog.show();
                }
            }
        }
    };


    /**
     * Acts only when a button becomes checked, so the unchecking event of the other button changes
     * nothing.
     */
    private RadioButton.OnCheckedChangeListener rbCheckListener = new RadioButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            if (v.getId() == R.id.rb_born) {
                if (isChecked) {
                    // The born case shows the sex row and the baby birth row; the unborn case
                    // below shows the due-date row and hides the sex row.
                    rgSex.setVisibility(View.VISIBLE);
                    rlUnBorn.setVisibility(View.GONE);
                    rlBorn.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.rb_unborn) {
                if (isChecked) {
                    rgSex.setVisibility(View.GONE);
                    rlUnBorn.setVisibility(View.VISIBLE);
                    rlBorn.setVisibility(View.GONE);
                }
            }
        }
    };

    private View.OnClickListener ivHeaderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Storage permission is asked before the chooser opens; on grant
            // onRequestPermissionsResult opens the same chooser.
            if (!PermissionUtil.hasPermiss(UserActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(UserActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 500);
            } else {
                ImageDialog dialog = new ImageDialog(UserActivity.this, new DialogCallBack() {
                    @Override
                    public void select(int idx) {
                        switch (idx) {
                            case 1:
                                UserActivity.this.takePhoto();
                                break;
                            case 2:
                                UserActivity.this.selectImage();
                                break;
                        }
                    }
                });
                dialog.show();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Attached only to the avatar load after the profile fetch, so an avatar the server already
     * has lets saving proceed without a new upload.
     */
    private ImageLoadingListener headerLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            // A failed load, such as no avatar on the server yet, blocks saving until one is
            // uploaded.
            UserActivity.this.isHeader = false;
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            UserActivity.this.isHeader = true;
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    {
        // Runs during construction, before onCreate, so the handler exists before initUserInfo can
        // post to it.
        this.handler = new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case USER_INFO:
                        String result = msg.getData().getString("result");
                        try {
                            JSONObject obj = new JSONObject(result);
                            // Expects a body of type "User" with the profile under "value"; any
                            // other type goes to ErrUtil. Each getString throws on a missing key,
                            // which the catch below turns into a failure toast.
                            if ("User".equals(obj.getString("type"))) {
                                JSONObject userObj = obj.getJSONObject("value");
                                String nick = userObj.getString("nick");
                                // An empty nickname is replaced by a prompt set as real text, not
                                // a hint, so saving unchanged sends that prompt as the nickname.
                                nick = PubUtil.isEmpty(nick) ? "请输入用户昵称" : nick;
                                // bsex is optional and defaults to "1", which checks rbBoy.
                                String bsex = userObj.has("bsex") ? userObj.getString("bsex") : "1";
                                String prov = userObj.getString("prov");
                                String city = userObj.getString("city");
                                String area = userObj.getString("area");
                                String type = userObj.getString("type");
                                String date = userObj.getString("date");
                                // Kept for the change check in the save handler.
                                beforeDate = date;
                                beforeType = type;
                                edtNick.setText(nick);
                                if ("unborn".equals(type)) {
                                    edtBirth.setText(date);
                                    // setChecked fires rbCheckListener, which swaps the date rows;
                                    // the sex row is also set here directly.
                                    rbUnBorn.setChecked(true);
                                    rgSex.setVisibility(View.GONE);
                                } else {
                                    edtBabyBirth.setText(date);
                                    rbBorn.setChecked(true);
                                    rgSex.setVisibility(View.VISIBLE);
                                    if ("1".equals(bsex)) {
                                        rbBoy.setChecked(true);
                                    } else {
                                        rbGirl.setChecked(true);
                                    }
                                }
                                // Uses the same dash format the picker writes and the save handler
                                // splits; with an empty province the field is left blank.
                                if (!PubUtil.isEmpty(prov)) {
                                    edtArea.setText(prov + "-" + city + "-" + area);
                                }
                                String uid = LoginUtil.getUid(UserActivity.this);
                                String headerUrl = ApiUrl.PRE_USER_HEADER + "/" + uid + "?t=" + PubUtil.getRandom(UserActivity.this);
                                // Loaded with headerLoadListener so isHeader reflects whether the
                                // server has an avatar.
                                ImageLoader.getInstance().displayImage(headerUrl, ivHeader, Config.HEADER_IMG_OPTION, headerLoadListener);
                            } else {
                                ErrUtil.handleError(result, UserActivity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            PubUtil.show(UserActivity.this, "获取数据失败");
                        }
                        break;
                }
            }
        };

    }

}
