package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.JsonBean;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.ParamUtil;
import com.eltevik.club.client.utils.ProvCitySingle;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 新增/编辑收货地址
 */
public class AddAddressActivity extends BaseActivity {
    private EditText edtName;
    private EditText edtPhone;
    private TextView tvArea;
    private EditText edtDetail;
    private CheckBox cbDefault;

    private String uuid;
    private String from;

    /**
     * The three lists start empty so the area tap can tell that region data has not arrived yet.
     * loadData replaces all three together. cityItems.get(p) holds the cities of provItems.get(p),
     * and areaItems.get(p).get(c) holds the districts of city c.
     */
    private ArrayList<JsonBean> provItems = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityItems = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> areaItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        // ExchangeActivity passes "order" here. A new address opened from there starts with the
        // default box checked.
        from = getIntent().getStringExtra("from");

        edtName = (EditText) findViewById(R.id.edt_name);
        edtPhone = (EditText) findViewById(R.id.edt_phone);
        tvArea = (TextView) findViewById(R.id.tv_area);
        edtDetail = (EditText) findViewById(R.id.edt_detail);
        cbDefault = (CheckBox) findViewById(R.id.cb_default);
        // Edit mode pre-fills the form from the extras. uuid is set only here, and a non-null uuid
        // later makes the save go to the update endpoint with an id parameter.
        if ("edit".equals(getIntent().getStringExtra("flag"))) {
            uuid = getIntent().getStringExtra("uuid");
            ((TextView) findViewById(R.id.tv_title)).setText("编辑收货地址");
            edtName.setText(getIntent().getStringExtra("name"));
            edtPhone.setText(getIntent().getStringExtra("phone"));
            tvArea.setText(getIntent().getStringExtra("area"));
            edtDetail.setText(getIntent().getStringExtra("detail"));
            cbDefault.setChecked(getIntent().getBooleanExtra("isdef", false));
        } else if ("order".equals(from)) {
            cbDefault.setChecked(true);
        }

        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvArea.setOnClickListener(tvAreaListener);
        findViewById(R.id.btn_save).setOnClickListener(btnSaveListener);

        ProvCitySingle.getInstance().loadData(this, new ProvCitySingle.CallBack() {
            @Override
            public void result(ArrayList<JsonBean> provItems, ArrayList<ArrayList<String>> cityItems, ArrayList<ArrayList<ArrayList<String>>> areaItems) {
                AddAddressActivity.this.provItems = provItems;
                AddAddressActivity.this.cityItems = cityItems;
                AddAddressActivity.this.areaItems = areaItems;
            }
        });
        showStatusBar();
    }

    private View.OnClickListener tvAreaListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard(v);
            // An empty province list means the loader has not delivered data or failed, so the
            // picker is not opened.
            if (provItems.isEmpty()) {
                PubUtil.show(AddAddressActivity.this, "地区数据加载失败");
                return;
            }
            OptionsPickerView pvOptions = new OptionsPickerView.Builder(AddAddressActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // The stored area is the three names joined with no separator. This joined
                    // string is what gets saved as "area".
                    tvArea.setText(provItems.get(options1).getPickerViewText()
                            + cityItems.get(options1).get(options2)
                            + areaItems.get(options1).get(options2).get(options3));
                }
            }).setTitleText("所在地区")
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK)
                    .setContentTextSize(20)
                    .setOutSideCancelable(false)
                    .build();
            pvOptions.setPicker(provItems, cityItems, areaItems);
            pvOptions.show();
        }
    };

    private View.OnClickListener btnSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String name = edtName.getText().toString().trim();
            String phone = edtPhone.getText().toString().trim();
            String area = tvArea.getText().toString().trim();
            String detail = edtDetail.getText().toString().trim();
            // Checks run in this order and only the first failure is shown: name, phone format,
            // area, detail.
            String msg = PubUtil.isEmpty(name) ? "请输入收货人姓名"
                    : ParamUtil.isNotMobile(phone) ? "请输入正确的手机号"
                    : PubUtil.isEmpty(area) ? "请选择所在地区"
                    : PubUtil.isEmpty(detail) ? "请输入详细地址" : null;
            if (msg != null) {
                PubUtil.show(AddAddressActivity.this, msg);
                return;
            }
            String uid = LoginUtil.getUid(AddAddressActivity.this);
            // name, area and detail are URL-encoded because they can hold Chinese text or & and =,
            // which would break the form body apart.
            String params = "uid=" + uid + "&name=" + encode(name) + "&phone=" + phone + "&area=" + encode(area)
                    + "&detail=" + encode(detail) + "&isdef=" + cbDefault.isChecked();
            if (uuid != null) {
                params += "&id=" + uuid;
            }
            final LoadingDialog dialog = new LoadingDialog(AddAddressActivity.this);
            HttpHelper helper = new HttpHelper();
            helper.setCallBack(new HttpCallBack() {
                @Override
                public void success(final String result) {
                    // The dialog and views are only touched inside runOnUiThread, so it does not
                    // matter which thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (PubUtil.SUCCESS.equals(result)) {
                                PubUtil.show(AddAddressActivity.this, "保存成功");
                                Intent intent = new Intent();
                                intent.putExtra("isAdd", true);
                                // ExchangeActivity reads "result" for request 300 and reloads the
                                // default address when it is true.
                                intent.putExtra("result", true);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                ErrUtil.handleError(result, AddAddressActivity.this);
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
                            // The network check decides between the no-network message and the
                            // data-error message.
                            if (XPushReceiver.hasNetwork(AddAddressActivity.this)) {
                                PubUtil.show(AddAddressActivity.this, PubUtil.ERR_GET_DATA);
                            } else {
                                PubUtil.show(AddAddressActivity.this, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    });
                }
            });
            String url = uuid != null ? ApiUrl.CLIENT_ADDRESS_UPDATE : ApiUrl.CLIENT_ADDRESS_CREATE;
            helper.post(url, params, "skey=" + LoginUtil.getSkey(AddAddressActivity.this));
            // The dialog is shown after the request is posted, and both callbacks dismiss it.
            dialog.show();
        }
    };

    /**
     * UTF-8 is always supported by the Java platform, so the checked exception cannot occur and is
     * rethrown unchecked.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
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
