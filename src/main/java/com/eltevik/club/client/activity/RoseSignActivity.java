/*
 * Collects a name, an age and a phone number for a sign-up tied to the cid and cname passed in the
 * launching intent, and submits them for the logged-in user. The save button validates the form
 * through ParamUtil under "user:rose:sign". It then builds a form body with the text fields
 * URL-encoded by encodeParam and posts it, passing the session skey as a separate argument. A
 * success reply closes the screen and other replies go to ErrUtil. Transport failures show a
 * server or a no-network message, depending on connectivity.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.VResult;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.ParamUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 玫瑰花签到页面
 */
public class RoseSignActivity extends BaseActivity {

    private ImageButton btnReturn;
    private EditText edtName, edtAge, edtPhone;
    private Button btnSave;
    /**
     * Read from the intent extras "cid" and "cname" in onCreate; each is null if the launching
     * intent did not supply it.
     */
    private String cid, cname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rose_sign);
        cid = getIntent().getStringExtra("cid");
        cname = getIntent().getStringExtra("cname");

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        edtName = (EditText) findViewById(R.id.edt_name);
        edtAge = (EditText) findViewById(R.id.edt_age);
        edtPhone = (EditText) findViewById(R.id.edt_phone);

        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(btnSaveListener);

        showStatusBar();
    }

    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener btnSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Field rules come from ParamUtil under the "user:rose:sign" key. A failed check shows
            // its message and no request is made.
            VResult result = ParamUtil.validate("user:rose:sign", RoseSignActivity.this);
            if (!result.isPass()) {
                PubUtil.show(RoseSignActivity.this, result.getMessage());
            } else {
                HttpHelper helper = new HttpHelper();
                final LoadingDialog dialog = new LoadingDialog(RoseSignActivity.this);
                helper.setCallBack(new HttpCallBack() {
                    @Override
                    public void success(final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // On PubUtil.SUCCESS the activity finishes. Any other reply keeps
                                // the form open after ErrUtil has handled it.
                                if (PubUtil.SUCCESS.equals(result)) {
                                    PubUtil.show(RoseSignActivity.this, "提交成功");
                                    finish();
                                } else {
                                    ErrUtil.handleError(result, RoseSignActivity.this);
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
                                if (XPushReceiver.hasNetwork(RoseSignActivity.this)) { //网络正常，连接后台服务器异常
                                    PubUtil.show(RoseSignActivity.this, PubUtil.ERR_GET_DATA);
                                } else { //网络断开
                                    PubUtil.show(RoseSignActivity.this, PubUtil.ERR_NO_NETWORK);
                                }
                            }
                        });
                    }
                });
                // uid and skey come from LoginUtil for the current login. uid and cid go into the
                // body unencoded, while the typed fields and cname pass through encodeParam.
                String uid = LoginUtil.getUid(RoseSignActivity.this);
                String skey = LoginUtil.getSkey(RoseSignActivity.this);
                String name = edtName.getText().toString();
                String age = edtAge.getText().toString();
                String phone = edtPhone.getText().toString();
                String params = "uid=" + uid + "&name=" + encodeParam(name) + "&age=" + encodeParam(age) + "&phone=" + encodeParam(phone) + "&cid=" +
                        cid + "&cname=" + encodeParam(cname);
                // skey is passed to HttpHelper.post as a third argument rather than in the form
                // body. The loading dialog appears after the request is issued and is dismissed by
                // both callbacks.
                helper.post(ApiUrl.BASE_URL + "/client/rosesign/create", params, "skey=" + skey);
                dialog.show();
            }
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

    /**
     * Percent-encodes a value for the form body as UTF-8; for example "张 三" becomes
     * "%E5%BC%A0+%E4%B8%89".
     */
    private static String encodeParam(String value) {
        // String.valueOf turns null into the text "null", so a missing cname is sent as that word
        // instead of throwing.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform is required to support UTF-8, so this fallback to the raw text
            // is not expected to run.
            return text;
        }
    }
}
