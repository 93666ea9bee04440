/*
 * Books a shop visit. The user enters a name and a mobile number and picks a date and time, which
 * are submitted with the cid and cname from the launching intent. The date icon opens a
 * year-to-minute picker. It rejects times earlier than DateUtil.now() and writes accepted ones
 * into the date field as "yyyy-MM-dd HH:mm". The save button validates under "user:see:shop" in
 * ParamUtil and posts the fields together with the session skey. A success reply closes the
 * screen, any other reply shows a fixed failure toast, and transport failures report either a
 * server or a network problem.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.VResult;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.ParamUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 预约看店
 */
public class SeeShopActivity extends BaseActivity {

    private ImageButton btnReturn;
    private EditText edtName, edtMobile, edtDate;
    private ImageView ivSelectDate;
    private TextView tvSave;
    /**
     * Taken from the intent extras "cid" and "cname" in onCreate and sent unchanged with the
     * booking.
     */
    private String cid, cname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_shop);
        cid = getIntent().getStringExtra("cid");
        cname = getIntent().getStringExtra("cname");

        edtName = (EditText) findViewById(R.id.edt_name);
        edtMobile = (EditText) findViewById(R.id.edt_mobile);
        edtDate = (EditText) findViewById(R.id.edt_date);

        ivSelectDate = (ImageView) findViewById(R.id.iv_select_date);
        ivSelectDate.setOnClickListener(dateClickListener);

        tvSave = (TextView) findViewById(R.id.tv_save);
        tvSave.setOnClickListener(tvSaveListener);

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        showStatusBar();
    }

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the soft keyboard before the picker is built and shown.
            BaseActivity.hideKeyboard(v);
            TimePickerView pvTime = new TimePickerView.Builder(SeeShopActivity.this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // A null date is ignored. A time before DateUtil.now() only shows a warning
                    // and leaves the field's current text in place.
                    if (date != null) {
                        if (date.getTime() < DateUtil.now()) {
                            PubUtil.show(SeeShopActivity.this, "预约时间必须大于当前时间");
                        } else {
                            // Hours and minutes are written with two digits each, and seconds are
                            // dropped; a choice of 9:05 shows as "09:05" after the date part.
                            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            edtDate.setText(fmt.format(date));
                        }
                    }
                }
            }).setType(new boolean[]{true, true, true, true, true, false})
                    .isCenterLabel(false)
                    .setSubmitColor(0xFFF364AA)
                    .setTitleText("选择预约日期")
                    .build();
            // The picker always opens at the current moment, not at the value already in the
            // field.
            Calendar c = Calendar.getInstance();
            pvTime.setDate(c);
            pvTime.show();
        }
    };

    private View.OnClickListener tvSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Field rules come from ParamUtil under the "user:see:shop" key. A failed check shows
            // its message and no request is made.
            VResult result = ParamUtil.validate("user:see:shop", SeeShopActivity.this);
            if (!result.isPass()) {
                PubUtil.show(SeeShopActivity.this, result.getMessage());
            } else {
                HttpHelper helper = new HttpHelper();
                final LoadingDialog dialog = new LoadingDialog(SeeShopActivity.this);
                helper.setCallBack(new HttpCallBack() {
                    @Override
                    public void success(final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // A reply other than PubUtil.SUCCESS shows "预约失败" directly instead
                                // of going through ErrUtil.
                                if (PubUtil.SUCCESS.equals(result)) {
                                    PubUtil.show(SeeShopActivity.this, "预约成功");
                                    finish();
                                } else {
                                    PubUtil.show(SeeShopActivity.this, "预约失败");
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
                                // With a connection the server request is reported as failed;
                                // otherwise the device is reported offline.
                                if (XPushReceiver.hasNetwork(SeeShopActivity.this)) { //网络正常，连接后台服务器异常
                                    PubUtil.show(SeeShopActivity.this, PubUtil.ERR_GET_DATA);
                                } else { //网络断开
                                    PubUtil.show(SeeShopActivity.this, PubUtil.ERR_NO_NETWORK);
                                }
                            }
                        });
                    }
                });
                String uid = LoginUtil.getUid(SeeShopActivity.this);
                String skey = LoginUtil.getSkey(SeeShopActivity.this);
                String name = edtName.getText().toString();
                String mobile = edtMobile.getText().toString();
                String date = edtDate.getText().toString();
                // All values, including the date text with its space and colon, are joined into
                // the body as typed, without URL encoding.
                String params = "uid=" + uid + "&uname=" + name + "&cid=" + cid + "&cname=" + cname + "&mobile=" + mobile
                        + "&date=" + date;
                // skey goes to post as a third argument, separate from the body. The dialog is
                // shown after the request is issued, and both callbacks dismiss it.
                helper.post(ApiUrl.BASE_URL + "/client/user/visitor/create", params, "skey=" + skey);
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
    protected void onResume() {
        super.onResume();
        // The analytics agent is notified on resume and on pause, matching the activity lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
