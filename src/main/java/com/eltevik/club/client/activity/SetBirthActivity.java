/*
 * Records a baby's birth date and sex for the logged-in user. Tapping the date field or its row
 * opens a year-month-day picker that fills the field as "yyyy-MM-dd". The save button derives a
 * sex code from the radio button, checks the date locally and posts it with the session skey. On a
 * success reply it stores a "birth" flag in preferences before closing. Other replies go to
 * ErrUtil, and transport failures show a server or a no-network message, depending on
 * connectivity.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.eltevik.club.client.R;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.ParamUtil;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 设置宝宝的生日
 */
public class SetBirthActivity extends BaseActivity {

    private TextView tvSave;
    private EditText edtBirth;
    /**
     * The only radio button read here; its checked state alone decides the sex code.
     */
    private RadioButton rbFeman;
    private ImageButton btnReturn;
    private LinearLayout llBirth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_birth);

        edtBirth = (EditText) findViewById(R.id.edt_birth);
        rbFeman = (RadioButton) findViewById(R.id.rb_feman);
        // The field and the surrounding row share the same listener, so tapping either one opens
        // the picker.
        edtBirth.setOnClickListener(dateClickListener);

        tvSave = (TextView) findViewById(R.id.tv_save);
        tvSave.setOnClickListener(tvSaveListener);

        llBirth = (LinearLayout) findViewById(R.id.ll_birth);
        llBirth.setOnClickListener(dateClickListener);

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        showStatusBar();
    }

    private View.OnClickListener tvSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String bsex;
            // Checked gives "0". Anything else, including no button checked, gives "1".
            if (rbFeman.isChecked()) {
                bsex = "0";
            } else {
                bsex = "1";
            }
            String date = edtBirth.getText().toString();
            // An empty field and a date rejected by ParamUtil.isNotBirth are each caught here with
            // their own message before any request is built. This screen does not call
            // ParamUtil.validate.
            if (PubUtil.isEmpty(date)) {
                PubUtil.show(SetBirthActivity.this, "请选择宝宝身日");
            } else if (ParamUtil.isNotBirth(date)) {
                PubUtil.show(SetBirthActivity.this, "宝宝生日必须小于等于当前时间");
            } else {
                HttpHelper helper = new HttpHelper();
                final LoadingDialog dialog = new LoadingDialog(SetBirthActivity.this);
                helper.setCallBack(new HttpCallBack() {
                    @Override
                    public void success(final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                if (PubUtil.SUCCESS.equals(result)) {
                                    PubUtil.show(SetBirthActivity.this, "提交成功");
                                    // The "birth" preference is written only after the server has
                                    // accepted the value, and before the screen closes.
                                    PrefUtil.putBoolean("birth", true, SetBirthActivity.this);
                                    finish();
                                } else {
                                    ErrUtil.handleError(result, SetBirthActivity.this);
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
                                if (XPushReceiver.hasNetwork(SetBirthActivity.this)) { //网络正常，连接后台服务器异常
                                    PubUtil.show(SetBirthActivity.this, PubUtil.ERR_GET_DATA);
                                } else { //网络断开
                                    PubUtil.show(SetBirthActivity.this, PubUtil.ERR_NO_NETWORK);
                                }
                            }
                        });
                    }
                });
                String uid = LoginUtil.getUid(SetBirthActivity.this);
                String skey = LoginUtil.getSkey(SetBirthActivity.this);
                // birth is sent in the picker's "yyyy-MM-dd" form and bsex as "0" or "1", all
                // joined without URL encoding. skey goes to post as a separate third argument.
                String params = "uid=" + uid + "&birth=" + date + "&bsex=" + bsex;
                helper.post(ApiUrl.BASE_URL + "/client/user/baby/set", params, "skey=" + skey);
                dialog.show();
            }
        }
    };

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseActivity.hideKeyboard(v);
            TimePickerView pvTime = new TimePickerView.Builder(SetBirthActivity.this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // Formats only the chosen day, so any time of day is dropped. No check against
                    // the current date is made here; that is left to isNotBirth on save.
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                    edtBirth.setText(fmt.format(date));
                }
            }).setType(new boolean[]{true, true, true, false, false, false})
                    .isCenterLabel(false)
                    .setSubmitColor(0xFFF364AA)
                    .setTitleText("选择宝宝生日")
                    .build();
            // The picker opens at the current date each time, regardless of the field's contents.
            Calendar c = Calendar.getInstance();
            pvTime.setDate(c);
            pvTime.show();
        }
    };

    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes without saving, and no result is set for the caller.
            finish();
        }
    };
}
