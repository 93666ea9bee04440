/*
 * Lets the logged-in user change their password and closes with result code 600 when the server
 * accepts it. All real work is in the save listener: it validates the inputs, passes the current
 * and new passwords through SafeUtil.pbkdf2, and posts them with uid. Responses are handled on the
 * UI thread. Server-reported failures go to ErrUtil.handleError, and transport failures get a
 * network-dependent message.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.VResult;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.ParamUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.utils.SafeUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

public class PasswordActivity extends BaseActivity {
    private ImageButton btnReturn;
    private Button btnSave;
    private EditText edtCurPass;
    private EditText edtNewPass;
    private EditText edtRepeatPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        edtCurPass = (EditText) findViewById(R.id.edt_cur_pass);
        edtNewPass = (EditText) findViewById(R.id.edt_new_pass);
        edtRepeatPass = (EditText) findViewById(R.id.edt_repeat_pass);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(btnSaveListener);
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);
        showStatusBar();
    }

    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PasswordActivity.this.finish();
        }
    };

    private View.OnClickListener btnSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // uid and skey are read before validation but are used only if validation passes.
            String uid = LoginUtil.getUid(PasswordActivity.this);
            String skey = LoginUtil.getSkey(PasswordActivity.this);
            // Validation runs under the "user:reset:pass" rule key with this activity. On failure,
            // its message is shown and nothing is sent.
            VResult vResult = ParamUtil.validate("user:reset:pass", PasswordActivity.this);
            if (!vResult.isPass()) {
                PubUtil.show(PasswordActivity.this, vResult.getMessage());
                return ;
            }
            final String curPass = edtCurPass.getText().toString();
            final String newPass = edtNewPass.getText().toString();
            // Neither password is sent as typed; each goes through SafeUtil.pbkdf2 first. The
            // repeat field is not read here.
            String param = "uid=" + uid + "&old=" + SafeUtil.pbkdf2(curPass) +
                    "&pass=" + SafeUtil.pbkdf2(newPass);
            HttpHelper helper = new HttpHelper();
            final LoadingDialog dialog = new LoadingDialog(PasswordActivity.this);
            helper.setCallBack(new HttpCallBack() {
                @Override
                public void success(final String result) {
                    PasswordActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // On success, result code 600 with result=true reaches the caller
                            // before the screen finishes. Any other body is treated as a server
                            // error and passed to ErrUtil.handleError.
                            if (PubUtil.SUCCESS.equals(result)) {
                                PubUtil.show(PasswordActivity.this, "密码修改成功");
                                Intent data = new Intent();
                                data.putExtra("result", true);
                                PasswordActivity.this.setResult(600, data);
                                PasswordActivity.this.finish();
                            } else {
                                ErrUtil.handleError(result, PasswordActivity.this);
                            }
                        }
                    });
                }

                @Override
                public void error(String error) {
                    PasswordActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // Transport failures show the generic data error when a network
                            // exists, otherwise the no-network message.
                            if (XPushReceiver.hasNetwork(PasswordActivity.this)) {
                                PubUtil.show(PasswordActivity.this, PubUtil.ERR_GET_DATA);
                            } else {
                                PubUtil.show(PasswordActivity.this, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    });
                }
            });
            // The session key goes in the separate skey argument, not the form body. The loading
            // dialog is shown after the request starts.
            helper.post(ApiUrl.BASE_URL + "/client/user/pass/reset/usr", param, "skey=" + skey);
            dialog.show();
        }
    };
}
