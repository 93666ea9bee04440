/*
 * Shows the server's nurse-service page in a WebView and offers three actions: call a fixed
 * service number, open the appointment screen, and open the service-content page in
 * BrowserActivity. Calling needs CALL_PHONE. If it is missing, a runtime request with code 200 is
 * made and onRequestPermissionsResult places the call once it is granted. If the user has turned
 * off further prompts, a dialog sends them to the app's system settings page with code 300, and
 * onActivityResult re-checks the permission on return. Code 200 is also used for the appointment
 * screen, whose success closes this screen.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.utils.PermissionUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.ConfirmDialog;

public class NurseServiceActivity extends BaseActivity {

    /**
     * Read from the launching intent and only forwarded to AppointActivity; either may be null if
     * the caller left it out.
     */
    private String cid;
    private String cname;

    private ImageButton btnReturn;
    private WebView wvHelper;
    private ProgressBar pbProgress;

    private LinearLayout llPhone;
    private TextView tvAppoint;
    private TextView tvService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nurse_service);

        cid = getIntent().getStringExtra("cid");
        cname = getIntent().getStringExtra("cname");

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        llPhone = (LinearLayout) findViewById(R.id.ll_phone);

        tvAppoint = (TextView) findViewById(R.id.tv_appoint);

        tvService = (TextView) findViewById(R.id.tv_service);

        llPhone.setOnClickListener(llPhoneListener);
        tvAppoint.setOnClickListener(tvAppointListener);
        tvService.setOnClickListener(tvServiceListener);

        pbProgress = (ProgressBar) findViewById(R.id.pb_progress);

        wvHelper = (WebView) findViewById(R.id.wv_helper);

        WebSettings webSettings = wvHelper.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        // The bar is hidden once progress reaches 100 and nothing makes it visible again, so later
        // navigation inside the page shows no progress.
        wvHelper.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (newProgress == 100) {
                    pbProgress.setVisibility(View.GONE);
                }
                else {
                    pbProgress.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });
        // The page path is resolved against ApiUrl.BASE_URL.
        wvHelper.loadUrl(ApiUrl.BASE_URL + "/static/nurse/index.html");

        showStatusBar();
    }

    private View.OnClickListener llPhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                // The request is asynchronous, so on this branch no call is made here; the call
                // happens in onRequestPermissionsResult, which matches on the same code 200.
                if (!PermissionUtil.hasPermiss(NurseServiceActivity.this, Manifest.permission.CALL_PHONE)) {
                    ActivityCompat.requestPermissions(
                            NurseServiceActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            200);
                }
                else {
                    PubUtil.showCall(NurseServiceActivity.this, "010-55500100");
                }
            } catch (Exception e) {
                PubUtil.show(NurseServiceActivity.this, "拨打失败");
                e.printStackTrace();
            }

        }
    };

    private View.OnClickListener tvAppointListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent intent = new Intent(NurseServiceActivity.this, AppointActivity.class);
            intent.putExtra("cid", cid);
            intent.putExtra("cname", cname);
            // Code 200 is shared with the permission request, but the two answers arrive through
            // different callbacks, so they do not clash.
            startActivityForResult(intent, 200);

        }
    };

    private View.OnClickListener tvServiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent intent = new Intent(NurseServiceActivity.this, BrowserActivity.class);
            intent.putExtra("title", "服务内容");
            intent.putExtra("url", ApiUrl.BASE_URL + "/static/nurse/service.html");
            startActivity(intent);

        }
    };

    private View.OnClickListener btnReturnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            // Below API 23 permissions are granted at install and this callback has nothing to do,
            // so only M and above are handled.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                //判断是否勾选禁止后不再询问
                // 请求被中断时结果为空
                if (grantResults.length == 0) {
                    return;
                }
                // Only index 0 is read because exactly one permission was requested.
                if (grantResults[0]!= PackageManager.PERMISSION_GRANTED){
                    // After a denial, false means the system will no longer prompt, so the only
                    // route left is the settings page; true means an ordinary denial, and the
                    // screen closes.
                    boolean showRequestPermission = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRequestPermission){
                        showToAppSettting();
                    }
                    else {
                        finish();
                    }
                } else {
                    PubUtil.showCall(this, "010-55500100");
                }
            }
        }
    }

    /**
     * The dialog is dismissed for any choice, and settings are opened only when the value is
     * "confirm".
     */
    private void showToAppSettting(){
        String content = "请在-应用设置-权限-中\n" + "允许晨光宝贝使用打电话功能";
        new ConfirmDialog(this, content, new ConfirmDialog.OnOKListener() {
            @Override
            public void getDialogValue(String val, ConfirmDialog dialog) {
                if ("confirm".equals(val)) {
                    toAppSetting();
                }
                dialog.dismiss();
            }
        }).show();
    }

    private void toAppSetting(){
        Intent it=new Intent();
        // This action string opens the system's app-details page, and the "package" URI built from
        // this app's package name selects this app.
        it.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri=Uri.fromParts("package",this.getPackageName(),null);
        it.setData(uri);
        // Code 300 lets onActivityResult re-check the permission when the user comes back.
        startActivityForResult(it,300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A true "result" extra from the appointment screen closes this screen and passes 200 to
        // the caller; a null intent, as after pressing back, is ignored.
        if (requestCode == 200) {
            if (intent != null) {
                boolean re  = intent.getBooleanExtra("result", false);
                if (re) {
                    setResult(200);
                    finish();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);

        // back from the app settings page
        if (requestCode == 300) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    showToAppSettting();
                } else {
                    PubUtil.show(this, "获取权限成功");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent resume and pause calls are paired so the analytics library can time each
        // visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
