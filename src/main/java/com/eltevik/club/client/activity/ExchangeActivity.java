package com.eltevik.club.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevik.club.client.R;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.cons.ApiUrl;
import com.eltevik.club.client.entity.Address;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.ExchangeDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 金币兑换确认
 */
public class ExchangeActivity extends BaseActivity {

    private String pid;
    private int nums;
    /**
     * Id of the chosen address. It stays null until showAddress runs, and exchange is refused
     * while it is empty.
     */
    private String aid;

    private LinearLayout llAddAddress;
    private LinearLayout llAddress;
    private TextView tvAddrName;
    private TextView tvAddrPhone;
    private TextView tvAddrDetail;
    private TextView tvExchange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);

        pid = getIntent().getStringExtra("pid");
        // The count defaults to 1. amount is used only for display.
        nums = getIntent().getIntExtra("nums", 1);
        int amount = getIntent().getIntExtra("amount", 0);

        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_nums)).setText("x" + nums);
        ((TextView) findViewById(R.id.tv_amount)).setText(amount + "金币");
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("thumb"),
                (ImageView) findViewById(R.id.iv_thumb), Config.NORMAL_IMG_OPTION);

        llAddAddress = (LinearLayout) findViewById(R.id.ll_add_address);
        llAddress = (LinearLayout) findViewById(R.id.ll_address);
        tvAddrName = (TextView) findViewById(R.id.tv_addr_name);
        tvAddrPhone = (TextView) findViewById(R.id.tv_addr_phone);
        tvAddrDetail = (TextView) findViewById(R.id.tv_addr_detail);
        llAddAddress.setOnClickListener(addressListener);
        llAddress.setOnClickListener(addressListener);

        tvExchange = (TextView) findViewById(R.id.tv_exchange);
        tvExchange.setOnClickListener(exchangeListener);

        ((ImageButton) findViewById(R.id.btn_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadAddress();
        showStatusBar();
    }

    private View.OnClickListener addressListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no address yet, the add screen opens (request 300); otherwise the address list
            // opens (request 400). onActivityResult branches on these codes.
            if (v == llAddAddress) {
                Intent intent = new Intent(ExchangeActivity.this, AddAddressActivity.class);
                intent.putExtra("from", "order");
                startActivityForResult(intent, 300);
            } else {
                Intent intent = new Intent(ExchangeActivity.this, AddressActivity.class);
                intent.putExtra("from", "order");
                startActivityForResult(intent, 400);
            }
        }
    };

    private View.OnClickListener exchangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PubUtil.isEmpty(aid)) {
                PubUtil.show(ExchangeActivity.this, "请选择收货地址");
                return;
            }
            // The button stays disabled until a reply comes, so a second tap cannot send a second
            // exchange. Both callbacks enable it again.
            tvExchange.setEnabled(false);
            HttpHelper helper = new HttpHelper();
            helper.setCallBack(new HttpCallBack() {
                @Override
                public void success(final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvExchange.setEnabled(true);
                            if (PubUtil.SUCCESS.equals(result)) {
                                new ExchangeDialog(ExchangeActivity.this, new ExchangeDialog.OnOKListener() {
                                    @Override
                                    public void getDialogValue(String value, ExchangeDialog dialog) {
                                        dialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.putExtra("result", true);
                                        // Result code 200 is used here, not RESULT_OK, so the
                                        // caller has to test for 200.
                                        setResult(200, intent);
                                        finish();
                                    }
                                }).show();
                            } else {
                                ErrUtil.handleError(result, ExchangeActivity.this);
                            }
                        }
                    });
                }

                @Override
                public void error(String error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvExchange.setEnabled(true);
                            showNetError();
                        }
                    });
                }
            });
            String params = "uid=" + LoginUtil.getUid(ExchangeActivity.this) + "&pid=" + pid + "&num=" + nums + "&aid=" + aid;
            helper.post(ApiUrl.CLIENT_GOOD_EXCHANGE, params, "skey=" + LoginUtil.getSkey(ExchangeActivity.this));
        }
    };

    private void loadAddress() {
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Address address = EntityUtil.toAddress(result);
                        // A null address or one without an id means no default is set, so the add
                        // panel is shown instead.
                        if (address != null && address.getId() != null) {
                            // Area and detail are joined with no separator into a single line.
                            showAddress(address.getId(), address.getName(), address.getPhone(), address.getArea() + address.getDetail());
                        } else {
                            llAddress.setVisibility(View.GONE);
                            llAddAddress.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNetError();
                    }
                });
            }
        });
        helper.get(ApiUrl.CLIENT_ADDRESS_DEFAULT + "/" + LoginUtil.getUid(this), "skey=" + LoginUtil.getSkey(this));
    }

    /**
     * The only place aid is set. It also swaps the add panel for the address panel.
     */
    private void showAddress(String id, String name, String phone, String detail) {
        aid = id;
        tvAddrName.setText(name);
        tvAddrPhone.setText(phone);
        tvAddrDetail.setText(detail);
        llAddress.setVisibility(View.VISIBLE);
        llAddAddress.setVisibility(View.GONE);
    }

    private void showNetError() {
        if (XPushReceiver.hasNetwork(this)) {
            PubUtil.show(this, PubUtil.ERR_GET_DATA);
        } else {
            PubUtil.show(this, PubUtil.ERR_NO_NETWORK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The add screen only reports success, so the address is fetched again. One added from
        // here starts with the default box checked, so the reload usually finds it.
        if (requestCode == 300 && data != null && data.getBooleanExtra("result", false)) {
            loadAddress();
        } else if (requestCode == 400 && data != null && data.getStringExtra("aid") != null) {
            showAddress(data.getStringExtra("aid"), data.getStringExtra("name"), data.getStringExtra("phone"), data.getStringExtra("detail"));
        }
        super.onActivityResult(requestCode, resultCode, data);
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
