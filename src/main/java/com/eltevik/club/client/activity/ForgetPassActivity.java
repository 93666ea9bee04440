package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.ArgUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.utils.SafeUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

/**
 * 找回密码：短信验证码重置密码
 */
public class ForgetPassActivity extends BaseActivity {

    private EditText edtUser, edtVcode, edtPass, edtRepeatPass;
    private Button btnSave, btnVcode;
    private ImageButton btnReturn;
    /**
     * isOver is true while a new code may be requested. counter is the seconds left in the
     * cooldown, from 60 down to 0.
     */
    private boolean isOver = true;
    private int counter = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);

        edtUser = (EditText) findViewById(R.id.edt_user);
        edtVcode = (EditText) findViewById(R.id.edt_vcode);
        edtPass = (EditText) findViewById(R.id.edt_pass);
        edtRepeatPass = (EditText) findViewById(R.id.edt_repeat_pass);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnVcode = (Button) findViewById(R.id.btn_vcode);
        btnReturn = (ImageButton) findViewById(R.id.btn_return);

        btnSave.setOnClickListener(btnSaveListener);
        btnVcode.setOnClickListener(btnVcodeListener);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        showStatusBar();
    }

    /**
     * Returns the first failing rule's message, or null when all pass. The length must be 6 to 20
     * characters inclusive, and the repeat field must match exactly without trimming.
     */
    private String check(String vcode, String pass) {
        if (PubUtil.isEmpty(vcode)) {
            return "请输入验证码";
        } else if (PubUtil.isEmpty(pass)) {
            return "请输入新密码";
        } else if (pass.length() < 6 || pass.length() > 20) {
            return "密码长度为6-20位";
        } else if (!pass.equals(edtRepeatPass.getText().toString())) {
            return "两次输入的新密码不一致";
        }
        return null;
    }

    private View.OnClickListener btnSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String user = edtUser.getText().toString();
            String vcode = edtVcode.getText().toString();
            String pass = edtPass.getText().toString();
            // On false this listener shows nothing itself and just stops.
            if (!ArgUtil.isMobile(user, ForgetPassActivity.this)) {
                return;
            }
            String msg = check(vcode, pass);
            if (msg != null) {
                PubUtil.show(ForgetPassActivity.this, msg);
                return;
            }
            HttpHelper helper = new HttpHelper();
            final LoadingDialog dialog = new LoadingDialog(ForgetPassActivity.this);
            helper.setCallBack(new HttpCallBack() {
                @Override
                public void success(final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (PubUtil.SUCCESS.equals(result)) {
                                PubUtil.show(ForgetPassActivity.this, "密码重置成功，请登录");
                                finish();
                            } else {
                                ErrUtil.handleError(result, ForgetPassActivity.this);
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
                            if (XPushReceiver.hasNetwork(ForgetPassActivity.this)) {
                                PubUtil.show(ForgetPassActivity.this, PubUtil.ERR_GET_DATA);
                            } else {
                                PubUtil.show(ForgetPassActivity.this, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    });
                }
            });
            // The password is sent only in its SafeUtil.pbkdf2 form, never as typed.
            helper.post(ApiUrl.CLIENT_USER_SMS_RESETPASS, "user=" + user + "&vcode=" + vcode + "&pass=" + SafeUtil.pbkdf2(pass));
            dialog.show();
        }
    };

    private View.OnClickListener btnVcodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String user = edtUser.getText().toString();
            if (!ArgUtil.isMobile(user, ForgetPassActivity.this)) {
                return;
            }
            // The cooldown is checked after the number, so an invalid number is reported first.
            if (!isOver) {
                PubUtil.show(ForgetPassActivity.this, "请等待" + counter + "秒");
                return;
            }
            HttpHelper helper = new HttpHelper();
            helper.setCallBack(new HttpCallBack() {
                @Override
                public void success(final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (PubUtil.SUCCESS.equals(result)) {
                                PubUtil.show(ForgetPassActivity.this, "发送成功");
                                // The cooldown starts only after the server confirms the send. A
                                // failed request leaves the button usable right away.
                                counter = 60;
                                isOver = false;
                                // A 60 s timer with 1 s ticks. The first tick comes at start and
                                // shows 59s. The counter > 0 guard keeps the label from going
                                // below 0, and onFinish resets the state whatever the tick count
                                // was.
                                new CountDownTimer(60 * 1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        if (counter > 0) {
                                            counter--;
                                            btnVcode.setText("获取验证码(" + counter + "s)");
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        counter = 60;
                                        isOver = true;
                                        btnVcode.setText("获取验证码");
                                    }
                                }.start();
                            } else {
                                ErrUtil.handleError(result, ForgetPassActivity.this);
                            }
                        }
                    });
                }

                @Override
                public void error(String error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PubUtil.show(ForgetPassActivity.this, "发送失败");
                        }
                    });
                }
            });
            // auth is the MD5 of the mobile number followed by a fixed suffix, worked out on the
            // client.
            helper.post(ApiUrl.SMS_USER_FINDPASS, "mobile=" + user + "&auth=" + SafeUtil.md5(user + "AUTH_SALT_PLACEHOLDER"));
        }
    };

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
