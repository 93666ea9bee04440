/*
 * Loads the signed-in user's health profile from the server, fills a long form with it, and posts
 * the edited form back to a create or update endpoint. onCreate looks up every view, wires
 * listeners that keep related checkboxes consistent, and then calls loadProfile. loadProfile's
 * success callback stores the server record in the profile field and copies its values into the
 * views. If no record comes back, it prefills a few fields from the user's account instead. The
 * save listener reads the views back, URL-encodes them into a form body and posts them; whether
 * profile is null decides between create and update. The constitution field can also be filled
 * from the result of a second activity.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.callback.IUserCallBack;
import com.eltevik.club.client.entity.Profile;
import com.eltevik.club.client.entity.User;
import com.eltevik.club.client.entity.VResult;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.ParamUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Form screen for one profile; the listeners below are fields so that onCreate can attach the same
 * instance to many views and tell the sender apart by view id.
 */
public class ProfileActivity extends BaseActivity {

    private ImageButton btnReturn;
    private Button btnTest;
    private TextView tvSave, tvTipDate;

    private EditText edtName, edtAge, edtAddress, edtHeight, edtWeight, edtMobile, edtHeart;
    private EditText edtBloodHigh, edtBloodLow, edtYiChuanBing, edtTiZhi,
            edtGuoMin, edtDate, edtSleepTime, edtSleepTotal;
    private RadioButton rbBoy, rbGirl, rbBorn, rbUnBorn;
    private CheckBox cbWu, cbGaoXueYa, cbTangNiaoBing, cbGuanXinBing, cbEXingZhongLiu, cbGanYan,
            cbFeiJieHe, cbJingShenBing, cbXianTianJiXing, cbManXingFeiBing, cbQiTa, cbWuYiChuanBing,
            cbShunChan, cbPaoGongChan, cbGaoXueTang, cbGaoXueYaYueZi, cbGuoMin;
    private CheckBox cbGanTian, cbXinLa, cbSuan, cbQingDan, cbHanLiang, cbYouNi, cbReShi, cbXian, cbKaFei, cbCha;
    private CheckBox cbZaoShuiZaoQi, cbWanShuiWanQi, cbZaoShuiWanQi, cbWanShuiZaoQi, cbBuGuiLv;

    /**
     * Null until loadProfile parses a record from the server; a non-null value makes saving update
     * that record by its id instead of creating a new one.
     */
    private Profile profile;
    private RadioGroup rgSex;
    /**
     * Groups used by unCheckOther to enforce single choice; chanItems is filled in onCreate, while
     * chanClickListener works on its two boxes directly.
     */
    private CheckBox sleepItems[], jibingItems[], chanItems[];
    /**
     * Type ("born" or "unborn") of the profile as first loaded, or null if nothing was loaded;
     * rbDateListener compares against it to decide whether the date entry is stale.
     */
    private String tmpIsBorn;

    /**
     * Makes cbShunChan and cbPaoGongChan mutually exclusive, so checking one clears the other;
     * both may still be unchecked. A click listener sees the state after the toggle, and
     * setChecked does not call click listeners, so clearing the other box causes no further
     * clicks.
     */
    private View.OnClickListener chanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == cbShunChan.getId()) {
                if (cbShunChan.isChecked()) {
                    cbPaoGongChan.setChecked(false);
                }
            } else if (v.getId() == cbPaoGongChan.getId()) {
                if (cbPaoGongChan.isChecked()) {
                    cbShunChan.setChecked(false);
                }
            }

        }
    };
    /**
     * Allows at most one of the five sleep boxes: checking any of them clears the other four
     * through unCheckOther. Unchecking the only checked box leaves none selected.
     */
    private View.OnClickListener sleepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == cbZaoShuiZaoQi.getId()) {
                if (cbZaoShuiZaoQi.isChecked()) {
                    unCheckOther(cbZaoShuiZaoQi, sleepItems);
                }
            } else if (v.getId() == cbWanShuiWanQi.getId()) {
                if (cbWanShuiWanQi.isChecked()) {
                    unCheckOther(cbWanShuiWanQi, sleepItems);
                }
            } else if (v.getId() == cbZaoShuiWanQi.getId()) {
                if (cbZaoShuiWanQi.isChecked()) {
                    unCheckOther(cbZaoShuiWanQi, sleepItems);
                }
            } else if (v.getId() == cbWanShuiZaoQi.getId()) {
                if (cbWanShuiZaoQi.isChecked()) {
                    unCheckOther(cbWanShuiZaoQi, sleepItems);
                }
            } else if (v.getId() == cbBuGuiLv.getId()) {
                if (cbBuGuiLv.isChecked()) {
                    unCheckOther(cbBuGuiLv, sleepItems);
                }
            }

        }
    };
    /**
     * cbWu and cbQiTa each clear the whole illness group when checked. Clicking any other illness
     * box clears only cbWu. So cbQiTa stays checked if another illness is ticked after it, while
     * cbWu can never stay checked alongside another box.
     */
    private View.OnClickListener cbJibingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == cbWu.getId()) {
                if (cbWu.isChecked()) {
                    unCheckOther(cbWu, jibingItems);
                }
            } else if (v.getId() == cbQiTa.getId()) {
                if (cbQiTa.isChecked()) {
                    unCheckOther(cbQiTa, jibingItems);
                }
            } else {
                cbWu.setChecked(false);
            }

        }
    };
    /**
     * Validates the form, collects every field into a form-encoded body, and posts it with a
     * loading dialog. On the server's success reply the screen closes; otherwise a message is
     * shown.
     */
    private View.OnClickListener tvSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The validation rules live under the "user:save:profile" key; when they fail, nothing
            // is sent and the result's message is shown (see the else branch at the end).
            final VResult result = ParamUtil.validate("user:save:profile", ProfileActivity.this);
            if (result.isPass()) {
                String name = edtName.getText().toString();
                String age = edtAge.getText().toString();
                String mobile = edtMobile.getText().toString();
                String address = edtAddress.getText().toString();
                String height = edtHeight.getText().toString();
                String weight = edtWeight.getText().toString();
                String bloodHigh = edtBloodHigh.getText().toString();
                String bloodLow = edtBloodLow.getText().toString();
                String heart = edtHeart.getText().toString();

                // Each group of checkboxes is flattened by PubUtil.getCheckBoxTags. loadProfile
                // splits the stored diet, sleep, illness and yuezi values on commas before
                // restoring them, so these strings round-trip as comma-separated tags.
                CheckBox cbsYinShi[] = {cbGanTian, cbXinLa, cbSuan, cbQingDan, cbHanLiang, cbYouNi, cbReShi, cbXian, cbKaFei, cbCha};
                String yinshi = PubUtil.getCheckBoxTags(cbsYinShi);
                String sleepTime = edtSleepTime.getText().toString();
                String sleepTotal = edtSleepTotal.getText().toString();

                CheckBox cbsShuiMian[] = {cbZaoShuiZaoQi, cbWanShuiWanQi, cbZaoShuiWanQi, cbWanShuiZaoQi, cbBuGuiLv};
                String sleep = PubUtil.getCheckBoxTags(cbsShuiMian);

                CheckBox cbsBingShi[] = {cbWu, cbGaoXueYa, cbTangNiaoBing, cbGuanXinBing, cbEXingZhongLiu, cbGanYan, cbFeiJieHe, cbJingShenBing, cbXianTianJiXing, cbManXingFeiBing, cbQiTa};
                String bingshi = PubUtil.getCheckBoxTags(cbsBingShi);
                String yiChuanBing;
                // When cbWuYiChuanBing is checked, the literal "无" is sent instead of the text
                // field. loadProfile maps that same literal back to the checkbox, so the two must
                // stay identical.
                if (cbWuYiChuanBing.isChecked()) {
                    yiChuanBing = "无";
                } else {
                    yiChuanBing = edtYiChuanBing.getText().toString();
                }

                String tizhi = edtTiZhi.getText().toString();

                CheckBox cbsYueZi[] = {cbShunChan, cbPaoGongChan, cbGaoXueTang, cbGaoXueYaYueZi};
                String yuezi = PubUtil.getCheckBoxTags(cbsYueZi);
                String guomin;
                // Same pattern as heredity: a checked cbGuoMin sends the literal "否", which
                // loadProfile turns back into a checked box.
                if (cbGuoMin.isChecked()) {
                    guomin = "否";
                } else {
                    guomin = edtGuoMin.getText().toString();
                }

                HttpHelper helper = new HttpHelper();
                final LoadingDialog dialog = new LoadingDialog(ProfileActivity.this);
                // Both callbacks switch to the UI thread before touching the dialog or showing
                // messages. Success means the raw reply equals PubUtil.SUCCESS; any other reply
                // counts as a failed save.
                helper.setCallBack(new HttpCallBack() {
                    @Override
                    public void success(final String result) {

                        ProfileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                if (PubUtil.SUCCESS.equals(result)) {
                                    PubUtil.show(ProfileActivity.this, "保存成功");
                                    ProfileActivity.this.finish();
                                } else {
                                    PubUtil.show(ProfileActivity.this, "保存失败");
                                }
                            }
                        });

                    }

                    @Override
                    public void error(String error) {
                        ProfileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // A transport error shows a different message depending on whether
                                // the device currently has a network.
                                if (XPushReceiver.hasNetwork(ProfileActivity.this)) {
                                    PubUtil.show(ProfileActivity.this, PubUtil.ERR_GET_DATA);
                                } else {
                                    PubUtil.show(ProfileActivity.this, PubUtil.ERR_NO_NETWORK);
                                }
                            }
                        });

                    }
                });
                String type;
                // type and bsex are fixed literals, so they are appended without encodeParam; all
                // free-text values go through encodeParam so that characters such as & or = cannot
                // split the body.
                if (rbBorn.isChecked()) {
                    type = "born";
                } else {
                    type = "unborn";
                }
                String date = edtDate.getText().toString();
                String bsex;
                if (rbBoy.isChecked()) {
                    bsex = "1";
                } else {
                    bsex = "0";
                }
                int sex = 0;
                String uid = LoginUtil.getUid(ProfileActivity.this);
                String skey = LoginUtil.getSkey(ProfileActivity.this);
                // Blood pressure is sent as one value, high:low. For example, 120 and 80 become
                // "120:80", which is encoded as 120%3A80. loadProfile splits it back on ":".
                String params = "uid=" + encodeParam(uid) + "&name=" + encodeParam(name) + "&type=" + type + "&sex=" + sex
                        + "&bsex=" + bsex + "&age=" + encodeParam(age) + "&date=" + encodeParam(date)
                        + "&addr=" + encodeParam(address) + "&mobile=" + encodeParam(mobile) + "&height=" + encodeParam(height) + "&weight=" + encodeParam(weight)
                        + "&blood=" + encodeParam(bloodHigh + ":" + bloodLow) + "&heart=" + encodeParam(heart)
                        + "&diet=" + encodeParam(yinshi)
                        + "&sleep=" + encodeParam(sleep) + "&sletime=" + encodeParam(sleepTime) + "&slesum=" + encodeParam(sleepTotal)
                        + "&illness=" + encodeParam(bingshi) + "&heredity=" + encodeParam(yiChuanBing)
                        + "&tizhi=" + encodeParam(tizhi) + "&yuezi=" + encodeParam(yuezi) + "&guomin=" + encodeParam(guomin);
                // profile is set only by loadProfile. If the load has not finished or found
                // nothing, the form is sent to the create endpoint; otherwise the record's id
                // selects the row to update. The session key goes as a separate argument, not in
                // the body.
                if (profile != null) {//更新档案信息
                    params = params + "&id=" + profile.getId();
                    helper.post(ApiUrl.BASE_URL + "/client/user/profile/update", params, "skey=" + skey);
                } else {//创建档案信息
                    helper.post(ApiUrl.BASE_URL + "/client/user/profile/create", params, "skey=" + skey);
                }
                // Shown after the request is started; both callbacks dismiss it.
                dialog.show();
            } else {
                PubUtil.show(ProfileActivity.this, result.getMessage());
            }

        }
    };
    /**
     * Opens TiZhiTestActivity with request code 200, which onActivityResult matches to copy the
     * returned value into edtTiZhi.
     */
    private View.OnClickListener btnTestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ProfileActivity.this, TiZhiTestActivity.class);
            intent.putExtra("sex", 0);
            startActivityForResult(intent, 200);
        }
    };
    /**
     * Opens a date-only picker starting at today. Its title depends on which of rbUnBorn or rbBorn
     * is checked at the moment of the click.
     */
    private View.OnClickListener edtDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String title;
            if (rbUnBorn.isChecked()) {
                title = "预产期";
            } else {
                title = "宝宝生日";
            }

            // The setType flags enable only the first three columns of the picker (year, month,
            // day), so no time is chosen and the text holds just the date.
            TimePickerView pvTime = new TimePickerView.Builder(ProfileActivity.this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {

                    // The format is zero-padded year-month-day, the same shape the server's date
                    // value is written back into edtDate by loadProfile.
                    edtDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));

                }
            }).setType(new boolean[]{true, true, true, false, false, false})
                    .isCenterLabel(false)
                    .setSubmitColor(0xFFF364AA)
                    .setTitleText(title)
                    .build();
            pvTime.setDate(Calendar.getInstance());
            pvTime.show();
        }
    };
    /**
     * Shared by rbBorn and rbUnBorn; only the button becoming checked acts. Born shows the
     * child-sex group and unborn hides it. The date is cleared only when switching away from the
     * type first loaded. Example: loaded "unborn", picking born clears the date; picking unborn
     * again keeps whatever was entered since. With no loaded profile, tmpIsBorn is null and the
     * date is never cleared.
     */
    private CompoundButton.OnCheckedChangeListener rbDateListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (buttonView.getId() == rbBorn.getId()) {
                if (isChecked) {
                    tvTipDate.setText("选择宝宝生日:");
                    rgSex.setVisibility(View.VISIBLE);

                    // The old date meant the other kind of date, so it is dropped rather than
                    // reinterpreted.
                    if ("unborn".equals(tmpIsBorn)) {//最初未生产，后更改为生产
                        edtDate.setText("");
                    }

                }
            } else {
                if (isChecked) {
                    tvTipDate.setText("请选择预产期:");
                    rgSex.setVisibility(View.GONE);

                    if ("born".equals(tmpIsBorn)) {//最初已生产，后更改为未生产
                        edtDate.setText("");
                    }
                }
            }

        }
    };
    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProfileActivity.this.finish();
        }
    };

    /**
     * Looks up all views and wires listeners, then starts loadProfile. The load callbacks write
     * into every form view, so the lookups must all happen before the call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        btnReturn = (ImageButton) this.findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        edtName = (EditText) findViewById(R.id.edt_name);
        rgSex = (RadioGroup) findViewById(R.id.rg_sex);
        rbBoy = (RadioButton) findViewById(R.id.rb_boy);
        rbGirl = (RadioButton) findViewById(R.id.rb_girl);
        edtAge = (EditText) findViewById(R.id.edt_age);
        edtMobile = (EditText) findViewById(R.id.edt_mobile);

        edtAddress = (EditText) findViewById(R.id.edt_address);
        edtHeight = (EditText) findViewById(R.id.edt_height);
        edtWeight = (EditText) findViewById(R.id.edt_weight);
        edtBloodHigh = (EditText) findViewById(R.id.edt_blood_high);
        edtBloodLow = (EditText) findViewById(R.id.edt_blood_low);
        edtHeart = (EditText) findViewById(R.id.edt_heart);

        cbGanTian = (CheckBox) findViewById(R.id.cb_gantian);
        cbXinLa = (CheckBox) findViewById(R.id.cb_xinla);
        cbSuan = (CheckBox) findViewById(R.id.cb_suan);
        cbQingDan = (CheckBox) findViewById(R.id.cb_qingdan);
        cbHanLiang = (CheckBox) findViewById(R.id.cb_hanliang);
        cbYouNi = (CheckBox) findViewById(R.id.cb_youni);
        cbReShi = (CheckBox) findViewById(R.id.cb_reshi);
        cbXian = (CheckBox) findViewById(R.id.cb_xian);
        cbKaFei = (CheckBox) findViewById(R.id.cb_kafei);
        cbCha = (CheckBox) findViewById(R.id.cb_cha);

        cbZaoShuiZaoQi = (CheckBox) findViewById(R.id.cb_zaoshuizaoqi);
        cbWanShuiWanQi = (CheckBox) findViewById(R.id.cb_wanshuiwanqi);
        cbZaoShuiWanQi = (CheckBox) findViewById(R.id.cb_zaoshuiwanqi);
        cbWanShuiZaoQi = (CheckBox) findViewById(R.id.cb_wanshuizaoqi);
        cbBuGuiLv = (CheckBox) findViewById(R.id.cb_buguilv);
        edtSleepTime = (EditText) findViewById(R.id.edt_sleep_time);
        edtSleepTotal = (EditText) findViewById(R.id.edt_sleep_total);

        // Order does not matter to unCheckOther, but the array must hold all five sleep boxes for
        // single choice to hold.
        sleepItems = new CheckBox[5];
        sleepItems[0] = cbZaoShuiZaoQi;
        sleepItems[1] = cbWanShuiWanQi;
        sleepItems[2] = cbZaoShuiWanQi;
        sleepItems[3] = cbWanShuiZaoQi;
        sleepItems[4] = cbBuGuiLv;
        cbZaoShuiZaoQi.setOnClickListener(sleepClickListener);
        cbWanShuiWanQi.setOnClickListener(sleepClickListener);
        cbZaoShuiWanQi.setOnClickListener(sleepClickListener);
        cbWanShuiZaoQi.setOnClickListener(sleepClickListener);
        cbBuGuiLv.setOnClickListener(sleepClickListener);

        cbWu = (CheckBox) findViewById(R.id.cb_wu);
        cbGaoXueYa = (CheckBox) findViewById(R.id.cb_gaoxueya);
        cbTangNiaoBing = (CheckBox) findViewById(R.id.cb_tangniaobing);
        cbGuanXinBing = (CheckBox) findViewById(R.id.cb_guanxinbing);
        cbEXingZhongLiu = (CheckBox) findViewById(R.id.cb_exingzhongliu);
        cbGanYan = (CheckBox) findViewById(R.id.cb_ganyan);
        cbFeiJieHe = (CheckBox) findViewById(R.id.cb_feijiehe);
        cbJingShenBing = (CheckBox) findViewById(R.id.cb_jingshenbing);
        cbXianTianJiXing = (CheckBox) findViewById(R.id.cb_xiantianjixing);
        cbManXingFeiBing = (CheckBox) findViewById(R.id.cb_manxingfeibing);

        cbQiTa = (CheckBox) findViewById(R.id.cb_qita);
        // Includes cbWu and cbQiTa themselves; unCheckOther skips the clicked box by id, so it
        // stays checked.
        jibingItems = new CheckBox[11];
        jibingItems[0] = cbWu;
        jibingItems[1] = cbGaoXueYa;
        jibingItems[2] = cbTangNiaoBing;
        jibingItems[3] = cbGuanXinBing;
        jibingItems[4] = cbEXingZhongLiu;
        jibingItems[5] = cbGanYan;
        jibingItems[6] = cbFeiJieHe;
        jibingItems[7] = cbJingShenBing;
        jibingItems[8] = cbXianTianJiXing;
        jibingItems[9] = cbManXingFeiBing;
        jibingItems[10] = cbQiTa;
        cbWu.setOnClickListener(cbJibingListener);
        cbGaoXueYa.setOnClickListener(cbJibingListener);
        cbTangNiaoBing.setOnClickListener(cbJibingListener);
        cbGuanXinBing.setOnClickListener(cbJibingListener);
        cbEXingZhongLiu.setOnClickListener(cbJibingListener);
        cbGanYan.setOnClickListener(cbJibingListener);
        cbFeiJieHe.setOnClickListener(cbJibingListener);
        cbJingShenBing.setOnClickListener(cbJibingListener);
        cbXianTianJiXing.setOnClickListener(cbJibingListener);
        cbManXingFeiBing.setOnClickListener(cbJibingListener);
        cbQiTa.setOnClickListener(cbJibingListener);

        cbWuYiChuanBing = (CheckBox) findViewById(R.id.cb_wuyichuanbing);
        // Checking the box empties the text field; the text watcher below unchecks the box once
        // text is typed. Clearing to empty gives length 0, so the two listeners do not loop. The
        // listener reads edtYiChuanBing, which is assigned a few lines later; that works because
        // it only runs after onCreate has finished wiring.
        cbWuYiChuanBing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edtYiChuanBing.setText("");
                }
            }
        });
        edtYiChuanBing = (EditText) findViewById(R.id.edt_yichuanbing);
        edtYiChuanBing.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, including text set by loadProfile, unchecks the checkbox, so
                // either the checkbox or the text is sent, not both.
                int length = edtYiChuanBing.getText().length();
                if (length > 0) {
                    cbWuYiChuanBing.setChecked(false);
                }
            }
        });

        edtTiZhi = (EditText) findViewById(R.id.edt_tizhi);

        cbShunChan = (CheckBox) findViewById(R.id.cb_shunchan);
        cbPaoGongChan = (CheckBox) findViewById(R.id.cb_paogongchan);
        cbGaoXueTang = (CheckBox) findViewById(R.id.cb_gaoxuetang);
        cbGaoXueYaYueZi = (CheckBox) findViewById(R.id.cb_gaoxueyayuezi);

        // chanClickListener handles the two boxes directly; cbGaoXueTang and cbGaoXueYaYueZi have
        // no listener and can be combined freely.
        chanItems = new CheckBox[2];
        chanItems[0] = cbShunChan;
        chanItems[1] = cbPaoGongChan;
        cbShunChan.setOnClickListener(chanClickListener);
        cbPaoGongChan.setOnClickListener(chanClickListener);

        rbBorn = (RadioButton) findViewById(R.id.rb_born);
        rbUnBorn = (RadioButton) findViewById(R.id.rb_unborn);
        // setOnCheckedChangeListener fires for programmatic setChecked calls too, so loadProfile's
        // restore passes through rbDateListener.
        rbBorn.setOnCheckedChangeListener(rbDateListener);
        rbUnBorn.setOnCheckedChangeListener(rbDateListener);

        cbGuoMin = (CheckBox) findViewById(R.id.cb_guomin);
        cbGuoMin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edtGuoMin.setText("");
                }
            }
        });
        edtGuoMin = (EditText) findViewById(R.id.edt_guomin);
        edtGuoMin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = edtGuoMin.getText().length();
                if (length > 0) {
                    cbGuoMin.setChecked(false);
                }
            }
        });

        edtDate = (EditText) findViewById(R.id.edt_date);
        edtDate.setOnClickListener(edtDateListener);
        tvTipDate = (TextView) findViewById(R.id.tv_tip_date);

        // Called before the test and save buttons are wired, so a save cannot be clicked before
        // the request is under way.
        loadProfile();

        btnTest = (Button) findViewById(R.id.btn_test);
        btnTest.setOnClickListener(btnTestListener);
        tvSave = (TextView) findViewById(R.id.tv_save);
        tvSave.setOnClickListener(tvSaveListener);

        showStatusBar();
    }

    /**
     * Unchecks every item whose view id differs from cbMe's. Example: with cbBuGuiLv in
     * sleepItems, the other four boxes are unchecked and cbBuGuiLv keeps its state. setChecked
     * does not raise click events, so no listener re-enters here.
     */
    private void unCheckOther(CheckBox cbMe, CheckBox[] items) {
        for (int i = 0; i < items.length; i++) {
            if (cbMe.getId() != items[i].getId()) {
                items[i].setChecked(false);
            }
        }

    }

    /**
     * Turns null into an empty value and URL-encodes everything else as UTF-8; for example "a b&c"
     * becomes "a+b%26c".
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the checked exception is
            // only rethrown unchecked.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }


    /**
     * Fetches the profile for the logged-in uid with the session key and fills the form. On an
     * error reply, ErrUtil handles it. If the reply parses to no profile, the form is prefilled
     * from the user account instead. A transport error shows a network-dependent message.
     */
    private void loadProfile() {
        HttpHelper helper = new HttpHelper();
        final LoadingDialog dialog = new LoadingDialog(this);
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {

                dialog.dismiss();
                ProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On this branch the profile field is replaced even when parsing yields
                        // null, which keeps the save listener on the create endpoint.
                        if (!ErrUtil.hasError(result)) {
                            profile = EntityUtil.toProfile(result);
                            //加载
                            if (profile != null) {
                                edtName.setText(profile.getName());
                                edtAge.setText("" + profile.getAge());
                                edtMobile.setText(profile.getMobile());
                                edtAddress.setText(profile.getAddr());
                                edtHeight.setText("" + profile.getHeight());
                                edtWeight.setText("" + profile.getWeight());
                                // Reverses the "high:low" join done when saving; for example
                                // "120:80" yields 120 and 80.
                                edtBloodHigh.setText(profile.getBlood().split(":")[0]);
                                edtBloodLow.setText(profile.getBlood().split(":")[1]);
                                edtHeart.setText("" + profile.getHeart());

                                // tmpIsBorn is assigned before setChecked, because setChecked runs
                                // rbDateListener synchronously. Tip text and visibility are also
                                // set here, since setChecked on an already checked button does not
                                // notify the listener.
                                if ("unborn".equals(profile.getType())) {
                                    tmpIsBorn = "unborn";
                                    rbUnBorn.setChecked(true);
                                    tvTipDate.setText("请选择预产期:");
                                    rgSex.setVisibility(View.GONE);
                                } else {
                                    tmpIsBorn = "born";
                                    rbBorn.setChecked(true);
                                    tvTipDate.setText("选择宝宝生日:");
                                    rgSex.setVisibility(View.VISIBLE);
                                }
                                if ("1".equals(profile.getBsex())) {
                                    rbBoy.setChecked(true);
                                } else {
                                    rbGirl.setChecked(true);
                                }
                                // The date is written after the radio change, so any clearing done
                                // by rbDateListener cannot wipe the loaded value.
                                edtDate.setText(profile.getDate());

                                CheckBox cbsYinShi[] = {cbGanTian, cbXinLa, cbSuan, cbQingDan, cbHanLiang, cbYouNi, cbReShi, cbXian, cbKaFei, cbCha};
                                if (profile.getDiet() != null) {
                                    PubUtil.setCheckBoxTags(cbsYinShi, profile.getDiet().split(","));
                                }

                                CheckBox cbsShuiMian[] = {cbZaoShuiZaoQi, cbWanShuiWanQi, cbZaoShuiWanQi, cbWanShuiZaoQi, cbBuGuiLv};
                                if (profile.getSleep() != null) {
                                    PubUtil.setCheckBoxTags(cbsShuiMian, profile.getSleep().split(","));
                                }

                                edtSleepTime.setText(profile.getSletime());
                                edtSleepTotal.setText(profile.getSlesum());

                                CheckBox cbsBingShi[] = {cbWu, cbGaoXueYa, cbTangNiaoBing, cbGuanXinBing, cbEXingZhongLiu, cbGanYan, cbFeiJieHe, cbJingShenBing, cbXianTianJiXing, cbManXingFeiBing, cbQiTa};
                                if (profile.getIllness() != null) {
                                    PubUtil.setCheckBoxTags(cbsBingShi, profile.getIllness().split(","));
                                }
                                // Maps the "无" marker back to the checkbox; any other value goes
                                // into the text field, and its watcher unchecks the box.
                                if ("无".equals(profile.getHeredity())) {
                                    cbWuYiChuanBing.setChecked(true);
                                } else {
                                    edtYiChuanBing.setText(profile.getHeredity());
                                }

                                edtTiZhi.setText(profile.getTizhi());

                                CheckBox cbsYueZi[] = {cbShunChan, cbPaoGongChan, cbGaoXueTang, cbGaoXueYaYueZi};
                                if (profile.getYuezi() != null) {
                                    PubUtil.setCheckBoxTags(cbsYueZi, profile.getYuezi().split(","));
                                }
                                // Mirrors the save logic: "否" checks cbGuoMin, and anything else
                                // is shown as text.
                                if ("否".equals(profile.getGuomin())) {
                                    cbGuoMin.setChecked(true);
                                } else {
                                    edtGuoMin.setText(profile.getGuomin());
                                }
                            } else {
                                // With no stored profile, only tizhi, type and a non-empty date
                                // are copied from the account; a failed account load is ignored
                                // and leaves the form blank. tmpIsBorn stays null here.
                                LoginUtil.loadUserInfo(ProfileActivity.this, new IUserCallBack() {
                                    @Override
                                    public void onSuccess(User user) {
                                        if (user != null) {
                                            edtTiZhi.setText(user.getTizhi());
                                            if ("unborn".equals(user.getType())) {
                                                rbUnBorn.setChecked(true);
                                            } else {
                                                rbBorn.setChecked(true);
                                            }
                                            if (PubUtil.isNotEmpty(user.getDate())) {
                                                edtDate.setText(user.getDate());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {

                                    }
                                });
                            }
                        } else {
                            ErrUtil.handleError(result, ProfileActivity.this);
                        }
                    }
                });

            }

            @Override
            public void error(String error) {
                ProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (XPushReceiver.hasNetwork(ProfileActivity.this)) {
                            PubUtil.show(ProfileActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(ProfileActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });
            }
        });
        // The uid is part of the path; the session key travels as a separate argument, as in
        // saving.
        String uid = LoginUtil.getUid(this);
        String skey = LoginUtil.getSkey(this);
        helper.get(ApiUrl.BASE_URL + "/client/user/profile/" + uid, "skey=" + skey);
        dialog.show();
    }


    /**
     * Matches the code 200 used by btnTestListener. The result code is not checked, so any
     * returned intent carrying a non-null "result" string overwrites edtTiZhi.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200 && data != null) {
            if (data.getStringExtra("result") != null) {
                edtTiZhi.setText(data.getStringExtra("result"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Umeng analytics needs matching onResume/onPause calls from each activity to track time on
     * this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Pairs with MobclickAgent.onResume above to close the screen's analytics session.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
