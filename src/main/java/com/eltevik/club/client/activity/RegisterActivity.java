/*
 * Registers a new account from a mobile number, an SMS verification code, a password and a
 * referral field, then logs the user in and returns to the caller. The code button checks the
 * number with ArgUtil and requests an SMS. On a success reply it starts a 60-second countdown, and
 * isOver and counter refuse further requests until it ends. The register button validates the form
 * through ParamUtil under the "user:register" key and posts the fields, with the password passed
 * through SafeUtil.pbkdf2. On a success reply it calls LoginUtil.autoLogin, and only when that
 * reports "success" is the result set and the screen closed. Every network callback moves its view
 * work to the UI thread with runOnUiThread.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.callback.IResultCallBack;
import com.eltevik.club.client.entity.VResult;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.ArgUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.ParamUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.utils.SafeUtil;
import com.eltevik.club.client.utils.Transfer;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

    private EditText edtUser, edtVcode, edtPass, edtRecom;
    private Button btnRegister, btnVcode;
    private ImageButton btnReturn;
    private LinearLayout llRule;
    /**
     * True when no countdown is running, so a new SMS request may be sent. It is cleared only
     * after the server accepts a send, and set again in the timer's onFinish.
     */
    private boolean isOver = true;
    /**
     * Seconds left, shown on the code button and in the wait message. It is reset to 60 before
     * each countdown and again when the countdown finishes.
     */
    private int counter = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        edtUser = (EditText) findViewById(R.id.edt_user);
        edtVcode = (EditText) findViewById(R.id.edt_vcode);
        edtPass = (EditText) findViewById(R.id.edt_pass);
        edtRecom = (EditText) findViewById(R.id.edt_recom);

        btnRegister = (Button) findViewById(R.id.btn_register);
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnVcode = (Button) findViewById(R.id.btn_vcode);
        llRule = (LinearLayout) findViewById(R.id.ll_rule);

        llRule.setOnClickListener(llRuleListener);
        btnRegister.setOnClickListener(btnRegisterListener);
        btnVcode.setOnClickListener(btnVcodeListener);
        btnReturn.setOnClickListener(btnReturnListener);

        showStatusBar();
    }

    private View.OnClickListener btnRegisterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The validation rules live under the "user:register" key in ParamUtil, which reads
            // the form from this activity. A failed check shows its message and sends nothing.
            VResult result = ParamUtil.validate("user:register", RegisterActivity.this);
            if (!result.isPass()) {
                PubUtil.show(RegisterActivity.this, result.getMessage());
            } else {
                final String user = edtUser.getText().toString();
                final String vcode = edtVcode.getText().toString();
                final String pass = edtPass.getText().toString();
                final String recom = edtRecom.getText().toString();

                // Only the password is transformed before sending. User, code and referral text
                // are joined into the body as typed, so an empty referral field gives a body
                // ending in "&recom=".
                final String param = "user=" + user + "&pass=" + SafeUtil.pbkdf2(pass) + "&vcode=" + vcode + "&recom=" +
                        recom;
                HttpHelper helper = new HttpHelper();
                final LoadingDialog dialog = new LoadingDialog(RegisterActivity.this);
                helper.setCallBack(new HttpCallBack() {
                    @Override
                    public void success(String result) {
                        // The dialog and the toasts are handled inside a Runnable posted to the UI
                        // thread rather than directly in the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // Any reply other than PubUtil.SUCCESS goes to
                                // ErrUtil.handleError, which decides what the user sees.
                                if (PubUtil.SUCCESS.equals(result)) {
                                    PubUtil.show(RegisterActivity.this, "注册成功");
                                    // autoLogin receives the password as typed, not the pbkdf2
                                    // form sent to the register endpoint.
                                    LoginUtil.autoLogin(RegisterActivity.this, user, pass, new IResultCallBack() {
                                        @Override
                                        public void over(String result) {
                                            // If auto-login reports anything but "success", the
                                            // screen stays open, even though registration has
                                            // already succeeded.
                                            if ("success".equals(result)) {
                                                //更新个人信息
                                                if (Transfer.personalPager != null) {
                                                    Transfer.personalPager.initUserData();
                                                }
                                                Intent intent = new Intent();
                                                intent.putExtra("user", user);
                                                intent.putExtra("pass", pass);
                                                intent.putExtra("result", true);
                                                // The caller receives result code 200, with the
                                                // user, the password and a true "result" flag in the
                                                // intent extras.
                                                setResult(200, intent);
                                                finish();
                                            }
                                        }
                                    });
                                } else {
                                    ErrUtil.handleError(result, RegisterActivity.this);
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
                                // The message depends on XPushReceiver.hasNetwork. With a
                                // connection the server request is reported as failed, and without
                                // one the device is reported offline.
                                if (XPushReceiver.hasNetwork(RegisterActivity.this)) { //网络正常，连接后台服务器异常
                                    PubUtil.show(RegisterActivity.this, PubUtil.ERR_GET_DATA);
                                } else { //网络断开
                                    PubUtil.show(RegisterActivity.this, PubUtil.ERR_NO_NETWORK);
                                }
                            }
                        });
                    }
                });
                // The callback is registered before the request is posted, and the loading dialog
                // is shown right after. Both the success and the error path dismiss it.
                helper.post(ApiUrl.BASE_URL + "/client/user/register", param);
                dialog.show();
            }
        }
    };

    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener llRuleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the user agreement page, served from the same BASE_URL as the API, in
            // BrowserActivity, passing its title and URL as extras.
            Intent intent = new Intent(RegisterActivity.this, BrowserActivity.class);
            intent.putExtra("title", "示例用户协议");
            intent.putExtra("url", ApiUrl.BASE_URL + "/static/user/index.html");
            startActivity(intent);
        }
    };

    private View.OnClickListener btnVcodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String user = edtUser.getText().toString();
            // ArgUtil.isMobile also receives the activity. Nothing more happens here when it
            // rejects the number.
            if (ArgUtil.isMobile(user, RegisterActivity.this)) {
                // While a countdown runs, a tap only reports the remaining seconds; with counter
                // at 42 it shows "请等待42秒".
                if (isOver) {
                    HttpHelper helper = new HttpHelper();
                    helper.setCallBack(new HttpCallBack() {
                        @Override
                        public void success(final String result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (PubUtil.SUCCESS.equals(result)) {
                                        PubUtil.show(RegisterActivity.this, "发送成功");
                                        //倒计时
                                        counter = 60;
                                        isOver = false;
                                        // Runs for 60 seconds with a tick every second. Each tick
                                        // lowers counter by one and relabels the button, so after
                                        // 15 ticks it reads "获取验证码(45s)". The else branch keeps
                                        // counter from going below 0 if ticks outlast it.
                                        CountDownTimer cdt = new CountDownTimer(60 * 1000, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                if (counter > 0) {
                                                    counter--;
                                                    btnVcode.setText("获取验证码(" + counter + "s)");
                                                } else {
                                                    btnVcode.setText("获取验证码");
                                                }
                                            }

                                            @Override
                                            public void onFinish() {
                                                // Finishing allows new requests by setting isOver
                                                // and restores the plain label, wherever counter
                                                // stopped.
                                                counter = 60;
                                                isOver = true;
                                                btnVcode.setText("获取验证码");
                                            }
                                        };
                                        cdt.start();
                                    } else {
                                        ErrUtil.handleError(result, RegisterActivity.this);
                                    }
                                }
                            });
                        }

                        @Override
                        public void error(String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A transport failure here only shows "发送失败". isOver stays
                                    // true, so the user can retry at once.
                                    PubUtil.show(RegisterActivity.this, "发送失败");
                                }
                            });
                        }
                    });
                    // The auth value is the MD5 of the mobile number followed by a fixed suffix
                    // string, sent alongside the number itself.
                    helper.post(ApiUrl.BASE_URL + "/client/sms/register", "mobile=" + user + "&auth=" + SafeUtil
                            .md5(user + "AUTH_SALT_PLACEHOLDER"));
                } else {
                    PubUtil.show(RegisterActivity.this, "请等待" + counter + "秒");
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent is notified on resume and on pause, in step with the activity
        // lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
