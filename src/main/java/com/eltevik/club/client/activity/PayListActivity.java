/*
 * Chooses a payment channel and creates a new order. onCreate reads pid, aid, quantity, golds,
 * balance, amount, code and attach from Intent extras. Two tappable labels switch the shared
 * channel field between "alipay" and "wx", and submit posts everything to the order-create
 * endpoint. The response is turned into a charge by EntityUtil.getCharge and passed to
 * Pingpp.createPayment. The payment outcome returns in onActivityResult, and only a success closes
 * the screen.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pingplusplus.android.Pingpp;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DecimalUtil;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

public class PayListActivity extends BaseActivity {
    private TextView tvAmount;
    private TextView tvAlipay;
    private TextView tvWxpay;
    private ImageButton btnReturn;
    private Button btnSubmit;
    private String pid;
    private String aid;
    private int num;
    private int golds;
    private int balance;
    private int amount;
    /**
     * channel starts as "alipay", so submitting without tapping either label uses that channel.
     */
    private String code = "";
    private String attach = "";
    private String channel = "alipay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_list);
        pid = getIntent().getStringExtra("pid");
        aid = getIntent().getStringExtra("aid");
        num = getIntent().getIntExtra("num", 1);
        golds = getIntent().getIntExtra("golds", 0);
        balance = getIntent().getIntExtra("balance", 0);
        // amount is used only for display; the request sends golds and balance but never amount.
        amount = getIntent().getIntExtra("amount", 0);
        code = getIntent().getStringExtra("code");
        // A missing code extra becomes an empty string, so the request never contains the text
        // null. attach is not normalised like this, but it is appended only when non-empty.
        code = code == null ? "" : code;
        attach = getIntent().getStringExtra("attach");
        tvAmount = (TextView) findViewById(R.id.tv_amount);
        tvAmount.setText("¥" + DecimalUtil.div(amount, 100.0));
        tvAlipay = (TextView) findViewById(R.id.tv_alipay);
        tvWxpay = (TextView) findViewById(R.id.tv_wxpay);
        tvAlipay.setOnClickListener(tvAlipayListener);
        tvWxpay.setOnClickListener(tvWxpayListener);
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(btnSubmitListener);
        showStatusBar();
    }

    private View.OnClickListener tvAlipayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each channel listener sets channel and swaps both icons, so only the selected label
            // shows as checked.
            channel = "alipay";
            setDrawable(tvAlipay, R.drawable.ic_alipay_checked);
            setDrawable(tvWxpay, R.drawable.ic_wxpay_uncheck);
        }
    };

    private View.OnClickListener tvWxpayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            channel = "wx";
            setDrawable(tvWxpay, R.drawable.ic_wxpay_checked);
            setDrawable(tvAlipay, R.drawable.ic_alipay_uncheck);
        }
    };

    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PayListActivity.this.finish();
        }
    };

    private View.OnClickListener btnSubmitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String uid = LoginUtil.getUid(PayListActivity.this);
            String skey = LoginUtil.getSkey(PayListActivity.this);
            HttpHelper helper = new HttpHelper();
            final LoadingDialog dialog = new LoadingDialog(PayListActivity.this);
            // With default extras the body is
            // uid=U&pid=P&aid=A&num=1&remark=&channel=alipay&gold=0&balance=0&code=. remark is
            // always empty, and values are concatenated as they are.
            String params = "uid=" + uid + "&pid=" + pid + "&aid=" + aid +
                    "&num=" + num + "&remark=" + "&channel=" + channel +
                    "&gold=" + golds + "&balance=" + balance + "&code=" + code;
            // attach is appended verbatim with no separator, so a non-empty value must begin with
            // its own & to add further parameters.
            if (PubUtil.isNotEmpty(attach)) {
                params += attach;
            }
            helper.setCallBack(new HttpCallBack() {
                @Override
                public void success(final String result) {
                    PayListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // This response is parsed with EntityUtil.getCharge, while the order
                            // detail screen uses toCharge on its charge endpoint.
                            String charge = EntityUtil.getCharge(result);
                            Pingpp.createPayment(PayListActivity.this, charge);
                        }
                    });
                }

                @Override
                public void error(String error) {
                    PayListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (XPushReceiver.hasNetwork(PayListActivity.this)) {
                                PubUtil.show(PayListActivity.this, PubUtil.ERR_GET_DATA);
                            } else {
                                PubUtil.show(PayListActivity.this, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    });
                }
            });
            // skey is passed separately from the form body, and the loading dialog is shown after
            // the request starts. Both callbacks dismiss it.
            helper.post(ApiUrl.BASE_URL + "/client/order/create", params, "skey=" + skey);
            dialog.show();
        }
    };

    /**
     * Replaces tv's top compound drawable with the given resource at 170 by 170 pixels.
     * setCompoundDrawables uses the bounds already set on a drawable, so setBounds must come
     * first.
     */
    private void setDrawable(TextView tv, int rid) {
        Drawable drawable = getResources().getDrawable(rid);
        drawable.setBounds(0, 0, 170, 170);
        tv.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the payment request code is handled, and resultCode is ignored. Success shows a
        // message and finishes. The other four known values show a message and leave the screen
        // open for another attempt, and unrecognised values show nothing.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            String result = data.getExtras().getString("pay_result");
            if ("success".equals(result)) {
                PubUtil.show(this, "支付成功");
                PayListActivity.this.finish();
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
