/*
 * Shows the details of one existing order and lets the user act on it. onCreate reads every order
 * value from Intent extras, fills the views, and shows a pay button only for state 1 and a
 * confirm-receipt button only for state 4. Paying fetches a charge for txid and hands it to
 * Pingpp.createPayment, and the outcome returns through onActivityResult. Confirming receipt posts
 * uid and oid after a dialog, then updates the screen in place and sets result code 300. Both
 * network flows show a LoadingDialog and handle their HttpHelper callbacks on the UI thread.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pingplusplus.android.Pingpp;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.DecimalUtil;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.OrderUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.ConfirmDialog;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

public class OrderInfoActivity extends BaseActivity {
    private TextView tvSubject;
    private TextView tvPrice;
    private TextView tvTotal;
    private TextView tvNum;
    private TextView tvSeller;
    private TextView tvUName;
    private TextView tvUPhone;
    private TextView tvUAddr;
    private TextView tvOrderNo;
    private TextView tvExpress;
    private TextView tvExpressNo;
    private TextView tvFreight;
    private TextView tvCtime;
    private TextView tvState;
    private TextView tvCoupon;
    private TextView tvOther;
    private ImageButton btnReturn;
    private Button btnPay;
    private Button btnConfirm;
    private ImageView ivImage;
    /**
     * Order data arrives only through Intent extras read in onCreate, and nothing here fetches it
     * from the server. The money fields price, cmoney, balance, total and freight are ints shown
     * after division by 100.0. golds is a plain count, and ctime is a long passed to
     * DateUtil.fmtYMDHMS.
     */
    private String oid;
    private String txid;
    private String image;
    private String subject;
    private int price;
    private int num;
    private int state;
    private int golds;
    private int cmoney;
    private int balance;
    private int total;
    private String seller;
    private String exno;
    private String express;
    private int freight;
    private String uname;
    private String uphone;
    private String uaddr;
    private long ctime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        // Extras are read before any view is bound. A missing int extra falls back to 0, except
        // num, which falls back to 1 so the quantity line reads x1.
        oid = getIntent().getStringExtra("oid");
        txid = getIntent().getStringExtra("txid");
        image = getIntent().getStringExtra("image");
        subject = getIntent().getStringExtra("subject");
        price = getIntent().getIntExtra("price", 0);
        num = getIntent().getIntExtra("num", 1);
        state = getIntent().getIntExtra("state", 0);
        golds = getIntent().getIntExtra("golds", 0);
        balance = getIntent().getIntExtra("balance", 0);
        cmoney = getIntent().getIntExtra("cmoney", 0);
        total = getIntent().getIntExtra("total", 0);
        seller = getIntent().getStringExtra("seller");
        uname = getIntent().getStringExtra("uname");
        uphone = getIntent().getStringExtra("uphone");
        uaddr = getIntent().getStringExtra("uaddr");
        exno = getIntent().getStringExtra("exno");
        express = getIntent().getStringExtra("express");
        freight = getIntent().getIntExtra("freight", 0);
        ctime = getIntent().getLongExtra("ctime", 0);
        ivImage = (ImageView) findViewById(R.id.iv_image);
        tvSubject = (TextView) findViewById(R.id.tv_subject);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvSeller = (TextView) findViewById(R.id.tv_seller);
        tvUName = (TextView) findViewById(R.id.tv_addr_name);
        tvUPhone = (TextView) findViewById(R.id.tv_addr_phone);
        tvUAddr = (TextView) findViewById(R.id.tv_addr_detail);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvExpress = (TextView) findViewById(R.id.tv_express);
        tvExpressNo = (TextView) findViewById(R.id.tv_express_no);
        tvFreight = (TextView) findViewById(R.id.tv_freight);
        tvCtime = (TextView) findViewById(R.id.tv_ctime);
        tvState = (TextView) findViewById(R.id.tv_state);
        tvCoupon = (TextView) findViewById(R.id.tv_coupon);
        tvOther = (TextView) findViewById(R.id.tv_other);
        btnPay = (Button) findViewById(R.id.btn_pay);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        tvSubject.setText(subject);
        // Each money value is displayed as ¥ followed by DecimalUtil.div(value, 100.0). The int
        // extras are therefore kept in hundredths of the displayed unit.
        tvPrice.setText("¥" + DecimalUtil.div(price, 100.0));
        tvNum.setText("x" + num);
        tvSeller.setText(seller);
        // Zero freight shows a fixed label instead of an amount. Any nonzero value, such as 500,
        // is shown as ¥ plus div(500, 100.0).
        tvFreight.setText(freight == 0 ? "包邮" : "¥" + DecimalUtil.div(freight, 100.0));
        tvTotal.setText("¥" + DecimalUtil.div(total, 100.0));
        tvUName.setText(uname);
        tvUPhone.setText(uphone);
        tvUAddr.setText(uaddr);
        // The coupon follows the same pattern: 0 means no coupon was used, and any other value is
        // shown as a deduction with a minus sign.
        tvCoupon.setText(cmoney == 0 ? "未使用" : "¥-" + DecimalUtil.div(cmoney, 100.0));
        // The gold count is shown raw and the balance after the /100 conversion. Both are always
        // shown, even when they are zero.
        tvOther.setText("金币:-" + golds + "个 余额:¥-" + DecimalUtil.div(balance, 100.0));
        // Express company and tracking number are shown only when state is 4 or higher. Below
        // that, both fields read a placeholder label whatever the extras hold.
        if (state < 4) {
            tvExpress.setText("暂无");
            tvExpressNo.setText("暂无");
        } else {
            tvExpressNo.setText(exno);
            tvExpress.setText(express);
        }
        // Only the first 10 characters of oid are displayed, so oid must be non-null and at least
        // 10 characters long or onCreate throws.
        tvOrderNo.setText(oid.substring(0, 10));
        tvState.setText(OrderUtil.fmtState(state));
        // Buttons depend on the exact state: 1 shows the pay button and 4 shows the confirm
        // button. Every other state leaves both as the layout defines them; for example, state 5
        // shows express details but neither button.
        if (state == 1) {
            btnPay.setVisibility(View.VISIBLE);
            btnPay.setOnClickListener(tvPayListener);
        }
        if (state == 4) {
            btnConfirm.setVisibility(View.VISIBLE);
            btnConfirm.setOnClickListener(btnConfirmListener);
        }
        tvCtime.setText("下单时间：" + DateUtil.fmtYMDHMS(ctime));
        btnReturn.setOnClickListener(btnReturnListener);
        // The image URL goes to the shared ImageLoader instance, which loads it into ivImage with
        // the app's normal display options.
        ImageLoader.getInstance().displayImage(image, ivImage, Config.NORMAL_IMG_OPTION);
        showStatusBar();
    }

    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderInfoActivity.this.finish();
        }
    };

    private View.OnClickListener btnConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirming receipt takes two steps. The dialog is dismissed first, and a request is
            // sent only when it reports "confirm"; any other result just closes it.
            ConfirmDialog dialog = new ConfirmDialog(OrderInfoActivity.this,
                    "是否确认收货？", new ConfirmDialog.OnOKListener() {
                @Override
                public void getDialogValue(final String result, final ConfirmDialog dialog) {
                    dialog.dismiss();
                    if ("confirm".equals(result)) {
                        HttpHelper helper = new HttpHelper();
                        final LoadingDialog loadingDialog = new LoadingDialog(OrderInfoActivity.this);
                        helper.setCallBack(new HttpCallBack() {
                            @Override
                            public void success(final String result) {
                                // HttpHelper callbacks are wrapped in runOnUiThread because they
                                // dismiss dialogs and change views.
                                OrderInfoActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        // Only a body equal to PubUtil.SUCCESS counts as success.
                                        // The screen then changes its own state label and hides
                                        // the button without reloading. It also sets result code
                                        // 300 with result=true so the caller can refresh, and the
                                        // activity stays open.
                                        if (PubUtil.SUCCESS.equals(result)) {
                                            PubUtil.show(OrderInfoActivity.this, "操作成功");
                                            tvState.setText("待评价");
                                            btnConfirm.setVisibility(View.GONE);
                                            Intent intent = new Intent();
                                            intent.putExtra("result", true);
                                            OrderInfoActivity.this.setResult(300, intent);
                                        } else {
                                            PubUtil.show(OrderInfoActivity.this, "操作失败");
                                        }
                                    }
                                });
                            }

                            @Override
                            public void error(String error) {
                                OrderInfoActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        // Failures are split by connectivity: with a network the
                                        // generic data error is shown, without one the no-network
                                        // message.
                                        if (XPushReceiver.hasNetwork(OrderInfoActivity.this)) {
                                            PubUtil.show(OrderInfoActivity.this, PubUtil.ERR_GET_DATA);
                                        } else {
                                            PubUtil.show(OrderInfoActivity.this, PubUtil.ERR_NO_NETWORK);
                                        }
                                    }
                                });
                            }
                        });
                        String uid = LoginUtil.getUid(OrderInfoActivity.this);
                        String skey = LoginUtil.getSkey(OrderInfoActivity.this);
                        // The form body carries only uid and oid. The session key is passed to
                        // helper.post as a separate "skey=..." argument.
                        String params = "uid=" + uid +
                                "&oid=" + oid;
                        helper.post(ApiUrl.BASE_URL + "/client/order/confirm", params, "skey=" + skey);
                        // The loading dialog is shown after the request starts, and both callbacks
                        // dismiss it.
                        loadingDialog.show();
                    }
                }
            });
            dialog.show();
        }
    };

    private View.OnClickListener tvPayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Paying fetches a charge for txid rather than oid, converts the response with
            // EntityUtil.toCharge, and passes it to Pingpp.createPayment. The payment outcome
            // arrives later in onActivityResult.
            HttpHelper helper = new HttpHelper();
            final LoadingDialog dialog = new LoadingDialog(OrderInfoActivity.this);
            helper.setCallBack(new HttpCallBack() {
                @Override
                public void success(final String result) {
                    OrderInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            String charge = EntityUtil.toCharge(result);
                            Pingpp.createPayment(OrderInfoActivity.this, charge);
                        }
                    });
                }

                @Override
                public void error(String error) {
                    OrderInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (XPushReceiver.hasNetwork(OrderInfoActivity.this)) {
                                PubUtil.show(OrderInfoActivity.this, PubUtil.ERR_GET_DATA);
                            } else {
                                PubUtil.show(OrderInfoActivity.this, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    });
                }
            });
            String uid = LoginUtil.getUid(OrderInfoActivity.this);
            String skey = LoginUtil.getSkey(OrderInfoActivity.this);
            // This is a GET request, so uid and txid travel in the path, and skey is again passed
            // as the separate argument.
            helper.get(ApiUrl.BASE_URL + "/client/order/charge/" + uid + "/" + txid, "skey=" + skey);
            dialog.show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the payment request code is handled. resultCode is ignored and the outcome is read
        // from the pay_result extra. Success neither closes this activity nor changes the shown
        // state, and any value other than the five listed shows nothing.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            String result = data.getExtras().getString("pay_result");
            if ("success".equals(result)) {
                PubUtil.show(this, "支付成功");
            } else if ("fail".equals(result)) {
                PubUtil.show(this, "支付失败");
            } else if ("cancel".equals(result)) {
                PubUtil.show(this, "您取消了支付");
            } else if ("invalid".equals(result)) {
                PubUtil.show(this, "支付客户端未安装");
            } else if ("unknown".equals(result)) {
                PubUtil.show(this, "未知错误");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics resume and pause calls are paired with the lifecycle so time on this
        // screen is tracked.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
