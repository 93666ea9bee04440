/*
 * Lets the user view or set a referrer's mobile number. onCreate calls loadData, which fetches the
 * user record. If a referrer is already stored, it is shown and both the field and the save button
 * are disabled; otherwise the button stays enabled. Saving validates the number, posts it with the
 * uid, and on success calls loadData again so the form locks. Each request shows a LoadingDialog
 * that both of its callbacks dismiss on the UI thread.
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
import com.eltevik.club.client.entity.User;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.ParamUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

/**
 * 推荐人
 */
public class RecomActivity extends BaseActivity {

    private ImageButton btnReturn;
    private EditText edtMobile;
    private Button btnSave;

    private View.OnClickListener btnSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String mobile = edtMobile.getText().toString();
            String skey = LoginUtil.getSkey(RecomActivity.this);
            String uid = LoginUtil.getUid(RecomActivity.this);

            // An invalid number is rejected locally with a message, and no request is sent.
            if (ParamUtil.isNotMobile(mobile)) {
                PubUtil.show(RecomActivity.this, "手机号格式不正确");
            } else {
                HttpHelper helper = new HttpHelper();
                final LoadingDialog dialog = new LoadingDialog(RecomActivity.this);
                helper.setCallBack(new HttpCallBack() {
                    @Override
                    public void success(final String result) {
                        RecomActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // Success is recognised only by an exact match with
                                // PubUtil.SUCCESS; any other body goes to the error handler.
                                if (PubUtil.SUCCESS.equals(result)) {
                                    PubUtil.show(RecomActivity.this, "设置成功");
                                    // Reloading the user record after saving shows the newly
                                    // stored referrer in the locked form.
                                    loadData();
                                } else {
                                    ErrUtil.handleError(result, RecomActivity.this);
                                }
                            }
                        });
                    }

                    @Override
                    public void error(String error) {
                        RecomActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                if (XPushReceiver.hasNetwork(RecomActivity.this)) {
                                    PubUtil.show(RecomActivity.this, PubUtil.ERR_GET_DATA);
                                } else {
                                    PubUtil.show(RecomActivity.this, PubUtil.ERR_NO_NETWORK);
                                }
                            }
                        });
                    }
                });

                // The number is sent in the form body as recom, together with uid; skey is passed
                // separately.
                helper.post(ApiUrl.BASE_URL + "/client/user/recom/set", "uid=" + uid + "&recom=" + mobile, "skey=" + skey);

                // The dialog is shown after the post call, and it stays up until one of the
                // callbacks dismisses it.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recom);

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        edtMobile = (EditText) findViewById(R.id.edt_mobile);

        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(btnSaveListener);

        loadData();
        showStatusBar();
    }

    private void loadData() {
        String skey = LoginUtil.getSkey(this);
        String uid = LoginUtil.getUid(this);
        HttpHelper helper = new HttpHelper();
        final LoadingDialog dialog = new LoadingDialog(this);
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                RecomActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // A body that does not parse into a User leaves the form unchanged, and no
                        // message is shown for it here.
                        User user = EntityUtil.toUser(result);
                        if (user != null) {
                            // An empty referrer keeps the form editable. A stored one is written
                            // into the disabled field, and the button is relabelled to show the
                            // referrer is already set.
                            if (PubUtil.isEmpty(user.getRecom())) {
                                btnSave.setEnabled(true);
                            } else {
                                btnSave.setEnabled(false);
                                btnSave.setBackgroundColor(0xFFDDDDDD);
                                btnSave.setText("已设置");
                                btnSave.setEnabled(false);

                                edtMobile.setEnabled(false);
                                edtMobile.setBackgroundColor(0xFFDDDDDD);
                                edtMobile.setText(user.getRecom());
                            }
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                RecomActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (XPushReceiver.hasNetwork(RecomActivity.this)) {
                            PubUtil.show(RecomActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(RecomActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });
            }
        });

        // uid is part of the path and skey is passed separately; the dialog is shown right after
        // the request starts.
        helper.get(ApiUrl.BASE_URL + "/client/user/info/" + uid, "skey=" + skey);

        dialog.show();
    }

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
