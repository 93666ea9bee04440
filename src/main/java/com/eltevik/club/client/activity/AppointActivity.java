/*
 * Collects a booking request on one Android screen and posts it to the server. The fields are a
 * service date range, one or more babies, a level, an age range, two province-city places, skill
 * checkboxes, a name and a phone number. Date picks store epoch milliseconds in stime and etime,
 * and each pick recomputes the day count through totalDays. Province and city lists load once in
 * onCreate and are read by both place pickers. The submit button validates first, then builds a
 * form string and posts it with HttpHelper, and answers success with result code 200.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.JsonBean;
import com.eltevik.club.client.entity.VResult;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.ParamUtil;
import com.eltevik.club.client.utils.ProvCitySingle;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.widget.SuccessDialog;
import com.eltevik.club.client.widget.WheelDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Each picker callback writes both a backing field and its label, and the submit handler reads
 * only the fields. A value is therefore sent only if its picker was confirmed.
 */
public class AppointActivity extends BaseActivity {
    /**
     * Starts empty and is replaced by the list from the ProvCitySingle callback. Entry i of
     * cityItems holds the cities of province i, so both lists must stay in step.
     */
    private ArrayList<JsonBean> provItems = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityItems = new ArrayList<>();
    /**
     * cid and cname come from the launching Intent, and the rest are set by pickers. Any of them
     * left unset stays null and is sent as the text "null", because encodeParam applies
     * String.valueOf.
     */
    private String cid, cname, nplace, level, age, uplace;
    /**
     * Set from Date.getTime(). A value of 0 means no date has been chosen yet, and totalDays
     * relies on that.
     */
    private long stime, etime;  // 开始时间,结束时间
    private ImageButton btnReturn;
    private EditText edtName, edtPhone, edtStime, edtEtime;
    private TextView tvDays, tvLevel, tvAge, tvNursePlace,
            tvUserPlace, tvAppoint;
    private RadioButton rbSingle, rbMulity;
    /**
     * Keeps the two radio buttons exclusive. When one turns checked, the other is unchecked. That
     * second change fires this listener with isChecked false, which does nothing, so the calls do
     * not loop.
     */
    private final CompoundButton.OnCheckedChangeListener
            rbBabyListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == rbSingle.getId()) {
                if (isChecked) {
                    rbSingle.setChecked(true);
                    rbMulity.setChecked(false);
                }
            } else if (buttonView.getId() == rbMulity.getId()) {
                if (isChecked) {
                    rbSingle.setChecked(false);
                    rbMulity.setChecked(true);
                }
            }
        }
    };
    private final View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private final View.OnClickListener edtStimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The setType flags show only year, month and day, and the picker opens on the current
            // date.
            TimePickerView pvTime = new TimePickerView.Builder(AppointActivity.this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    stime = date.getTime();
                    // Used for display only. The request body formats stime on its own through
                    // DateUtil.fmtYMD.
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日");
                    edtStime.setText(fmt.format(date));
                    // Called after each end is picked, so the label tracks whichever date changed
                    // last.
                    totalDays();
                }
            }).setType(new boolean[]{true, true, true, false, false, false})
                    .isCenterLabel(false)
                    .setSubmitColor(0xFFF364AA)
                    .setTitleText("请选择服务开始时间")
                    .build();
            pvTime.setDate(Calendar.getInstance());
            pvTime.show();
        }
    };
    private final View.OnClickListener edtEtimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TimePickerView pvTime = new TimePickerView.Builder(AppointActivity.this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    etime = date.getTime();
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日");
                    edtEtime.setText(fmt.format(date));
                    totalDays();
                }
            }).setType(new boolean[]{true, true, true, false, false, false})
                    .isCenterLabel(false)
                    .setSubmitColor(0xFFF364AA)
                    .setTitleText("请选择服务结束时间")
                    .build();
            pvTime.setDate(Calendar.getInstance());
            pvTime.show();
        }
    };
    private final View.OnClickListener tvLevelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = "请选择等级";
            // The chosen label text itself is stored in level and sent to the server, so changing
            // these strings changes the submitted values.
            List<String> datas = Arrays.asList("金牌", "五星", "四星", "三星", "二星", "一星");
            WheelDialog dialog = new WheelDialog(AppointActivity.this, title, datas, new WheelDialog.OnOKListener() {
                @Override
                public void getDialogValue(String value, WheelDialog dialog) {
                    level = value;
                    tvLevel.setText(value);
                }
            });
            dialog.show();
        }
    };
    private final View.OnClickListener tvAgeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = "请选择年龄";
            // As with level, the displayed text is what gets sent as age.
            List<String> datas = Arrays.asList("不限", "30岁以下", "30岁-40岁", "40岁以上");
            WheelDialog dialog = new WheelDialog(AppointActivity.this, title, datas, new WheelDialog.OnOKListener() {
                @Override
                public void getDialogValue(String value, WheelDialog dialog) {
                    age = value;
                    tvAge.setText(value);
                }
            });
            dialog.show();
        }
    };
    private final View.OnClickListener tvNursePlaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OptionsPickerView pvOptions = new OptionsPickerView.Builder(AppointActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    String tx = provItems.get(options1).getPickerViewText()
                            + "-"
                            + cityItems.get(options1).get(options2);
                    nplace = tx;
                    tvNursePlace.setText(tx);
                }
            }).setTitleText("城市选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK)
                    .setContentTextSize(20).setOutSideCancelable(false).build();
            // Uses whatever lists the fields hold when the button is tapped, so the loaded data
            // appears only once the ProvCitySingle callback has run.
            pvOptions.setPicker(provItems, cityItems);
            pvOptions.show();
        }
    };
    private final View.OnClickListener tvUserPlaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OptionsPickerView pvOptions = new OptionsPickerView.Builder(AppointActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    String tx = provItems.get(options1).getPickerViewText()
                            + "-"
                            + cityItems.get(options1).get(options2);
                    // Same picker as the place above, but the value goes into uplace and sends as
                    // the uplace parameter.
                    uplace = tx;
                    tvUserPlace.setText(tx);
                }
            }).setTitleText("城市选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK)
                    .setContentTextSize(20).setOutSideCancelable(false).build();
            pvOptions.setPicker(provItems, cityItems);
            pvOptions.show();
        }
    };
    private final View.OnClickListener tvAppointListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validation runs under the rule key "user:appoint:save". Only a passing result leads
            // to a network call; otherwise its message is shown and nothing is sent.
            final VResult result = ParamUtil.validate("user:appoint:save", AppointActivity.this);
            if (result.isPass()) {
                final String url = ApiUrl.BASE_URL + "/client/appoint/nurse/create";
                final HttpHelper helper = new HttpHelper();
                // Shown before the request and dismissed in both the success and error callbacks,
                // so every path closes it.
                final LoadingDialog dialog = new LoadingDialog(AppointActivity.this);
                dialog.show();
                helper.setCallBack(new HttpCallBack() {
                    @Override
                    public void success(final String result) {
                        // Dialogs and views are touched inside runOnUiThread, so they run on the
                        // main thread whatever thread delivers the callback. Here the String
                        // parameter result hides the outer VResult of the same name.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // Only an exact match with PubUtil.SUCCESS counts as success. Any
                                // other body goes to ErrUtil.handleError.
                                if (PubUtil.SUCCESS.equals(result)) {
                                    String msg = "预约成功\n请等待客服人员与你联系";
                                    // This SuccessDialog hides the outer LoadingDialog named
                                    // dialog, which has already been dismissed by this point.
                                    SuccessDialog dialog = new SuccessDialog(AppointActivity.this, msg, new SuccessDialog.OnOKListener() {
                                        @Override
                                        public void getDialogValue(String str, SuccessDialog dialog) {
                                            Intent intent = new Intent();
                                            intent.putExtra("result", true);
                                            // The caller sees result code 200 with the extra
                                            // "result" set to true. The activity finishes only
                                            // after the user confirms the dialog.
                                            setResult(200, intent);
                                            finish();
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    ErrUtil.handleError(result, AppointActivity.this);
                                }
                            }
                        });
                    }

                    @Override
                    public void error(final String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // Checks connectivity to choose between a no-network message and a
                                // generic data-error message.
                                if (XPushReceiver.hasNetwork(AppointActivity.this)) {
                                    PubUtil.show(AppointActivity.this, PubUtil.ERR_GET_DATA);
                                } else {
                                    PubUtil.show(AppointActivity.this, PubUtil.ERR_NO_NETWORK);
                                }
                            }
                        });
                    }
                });
                String uid = LoginUtil.getUid(AppointActivity.this);
                String skey = LoginUtil.getSkey(AppointActivity.this);
                String nick = LoginUtil.getNick(AppointActivity.this);
                // Sends 1 when rbSingle is checked and 2 otherwise, which includes the case where
                // neither button is checked.
                int babys = rbSingle.isChecked() ? 1 : 2;
                // The checkbox order from getAdeptChkBoxs is the order handed to
                // PubUtil.getCheckBoxTags.
                String adept = PubUtil.getCheckBoxTags(getAdeptChkBoxs());
                // The form string is built by hand. Free-text and nullable values pass through
                // encodeParam, while uid, cid, the formatted dates, days and babys are added as
                // they are. days uses the same DateUtil.getSubDays call as the on-screen count.
                String params = "uid=" + uid + "&" +
                        "cid=" + cid + "&" +
                        "cname=" + encodeParam(cname) + "&" +
                        "nick=" + encodeParam(nick) + "&" +
                        "stime=" + DateUtil.fmtYMD(stime) + "&" +
                        "etime=" + DateUtil.fmtYMD(etime) + "&" +
                        "days=" + DateUtil.getSubDays(stime, etime) + "&" +
                        "babys=" + babys + "&" +
                        "level=" + encodeParam(level) + "&" +
                        "age=" + encodeParam(age) + "&" +
                        "nplace=" + encodeParam(nplace) + "&" +
                        "adept=" + encodeParam(adept) + "&" +
                        "uname=" + encodeParam(edtName.getText().toString()) + "&" +
                        "uphone=" + encodeParam(edtPhone.getText().toString()) + "&" +
                        "uplace=" + encodeParam(uplace);
                // skey is passed to post as a separate "skey=" string rather than inside the form
                // body.
                helper.post(url, params, "skey=" + skey);
            } else {
                PubUtil.show(AppointActivity.this, result.getMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint);
        cid = getIntent().getStringExtra("cid");
        cname = getIntent().getStringExtra("cname");
        edtStime = (EditText) findViewById(R.id.edt_stime);
        edtStime.setOnClickListener(edtStimeListener);
        edtEtime = (EditText) findViewById(R.id.edt_etime);
        edtEtime.setOnClickListener(edtEtimeListener);
        edtName = (EditText) findViewById(R.id.edt_name);
        edtPhone = (EditText) findViewById(R.id.edt_phone);
        tvDays = (TextView) findViewById(R.id.tv_days);
        tvLevel = (TextView) findViewById(R.id.tv_level);
        tvLevel.setOnClickListener(tvLevelListener);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvAge.setOnClickListener(tvAgeListener);
        tvNursePlace = (TextView) findViewById(R.id.tv_nurse_place);
        tvNursePlace.setOnClickListener(tvNursePlaceListener);
        tvUserPlace = (TextView) findViewById(R.id.tv_user_place);
        tvUserPlace.setOnClickListener(tvUserPlaceListener);
        tvAppoint = (TextView) findViewById(R.id.tv_appoint);
        tvAppoint.setOnClickListener(tvAppointListener);
        rbSingle = (RadioButton) findViewById(R.id.rb_single);
        rbMulity = (RadioButton) findViewById(R.id.rb_mulity);
        rbSingle.setOnCheckedChangeListener(rbBabyListener);
        rbMulity.setOnCheckedChangeListener(rbBabyListener);
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);
        // The callback replaces the empty default lists. The areas level is discarded because the
        // place pickers use only province and city.
        ProvCitySingle.getInstance().loadData(this, new ProvCitySingle.CallBack() {
            @Override
            public void result(ArrayList<JsonBean> provs, ArrayList<ArrayList<String>> cities, ArrayList<ArrayList<ArrayList<String>>> areas) {
                provItems = provs;
                cityItems = cities;
            }
        });
        showStatusBar();
    }

    /**
     * Updates the day label from stime and etime. If either date is still 0, it shows 0 days and
     * returns. If the end is before the start, it warns the user, clears the end text and shows 0
     * days. Equal dates pass the check and go to DateUtil.getSubDays.
     */
    private void totalDays() {
        if (stime == 0 || etime == 0) {
            tvDays.setText("服务天数:0天");
            return;
        }
        if (etime < stime) {
            PubUtil.show(this, "结束时间必须大于开始时间");
            edtEtime.setText("");
            tvDays.setText("服务天数:0天");
        } else {
            int days = DateUtil.getSubDays(stime, etime);
            tvDays.setText("服务天数:" + days + "天");
        }
    }

    /**
     * Looks the eight checkboxes up again on each call. Their order in the array sets the order of
     * the tags sent as adept.
     */
    private CheckBox[] getAdeptChkBoxs() {
        CheckBox cbAdept1 = (CheckBox) findViewById(R.id.cb_adept1);
        CheckBox cbAdept2 = (CheckBox) findViewById(R.id.cb_adept2);
        CheckBox cbAdept3 = (CheckBox) findViewById(R.id.cb_adept3);
        CheckBox cbAdept4 = (CheckBox) findViewById(R.id.cb_adept4);
        CheckBox cbAdept5 = (CheckBox) findViewById(R.id.cb_adept5);
        CheckBox cbAdept6 = (CheckBox) findViewById(R.id.cb_adept6);
        CheckBox cbAdept7 = (CheckBox) findViewById(R.id.cb_adept7);
        CheckBox cbAdept8 = (CheckBox) findViewById(R.id.cb_adept8);
        return new CheckBox[]{cbAdept1, cbAdept2, cbAdept3, cbAdept4, cbAdept5,
                cbAdept6, cbAdept7, cbAdept8};
    }

    /**
     * Paired with onPause so MobclickAgent sees matching resume and pause calls for this screen.
     */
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
     * Percent-encodes a value as UTF-8 for the form body. For example, "a b" becomes "a+b" and
     * null becomes "null". If the charset is rejected, the unencoded text is returned instead.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
