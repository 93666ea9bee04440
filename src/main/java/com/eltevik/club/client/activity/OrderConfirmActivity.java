/*
 * Runs the order-confirmation screen: the product arrives through the launching intent, and the
 * user's wallet and default address are then fetched from the server. Changes to quantity, coupon
 * code and the gold and balance checkboxes all lead to calcShow, which recomputes shared fields
 * such as amount, sub_golds, sub_balance and pay_money and redraws the price labels. When the
 * buyer taps pay, the current values are read. An order with money left to pay goes to
 * PayListActivity. An order that golds, balance or coupon fully cover is created directly with a
 * POST. For the "月子餐" group, a delivery, health and allergy form must also be filled in and is
 * sent as an encoded attach value.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.Address;
import com.eltevik.club.client.entity.VOrder;
import com.eltevik.club.client.entity.Wallet;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DecimalUtil;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.widget.SuccessDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OrderConfirmActivity extends BaseActivity {

    /**
     * pid and title come from the intent extras of the same names; pid is sent with the coupon
     * lookup and the order.
     */
    private String pid;
    private String title;
    /**
     * price and freight are read from the intent with a default of 0, so a missing extra prices
     * the item or the shipping as free.
     */
    private int price;
    private int freight;
    /**
     * Quantity ordered; onCreate sets it to 1, and the plus and minus icons and the number field
     * change it.
     */
    private int nums;
    /**
     * Recomputed by calcShow as nums * price + freight - coupon; onCreate seeds it without any
     * coupon so the first labels have a value.
     */
    private int amount;
    /**
     * Only the exact value "月子餐" matters: it shows the extra form in onCreate and adds validation
     * and the attach parameter when paying.
     */
    private String group;
    /**
     * Stays null until loadAddress finds a default address with an id or the address picker
     * returns one; the pay button refuses to proceed while it is empty.
     */
    private String aid;

    private TextView tvBalance;
    private TextView tvCoupon;

    private LinearLayout llAddAddress;
    private LinearLayout llAddress;
    private ImageView ivAddAddress;
    private EditText edtCoupon;
    private EditText edtNum;
    private CheckBox cbGolds;
    private TextView tvGolds;
    private TextView tvSubGolds;
    private TextView tvGoldsUnit;
    private TextView tvPayMoney;
    private CheckBox cbBalance;
    private TextView tvSubBalance;
    private TextView tvEndBalance;
    private TextView tvName;
    private TextView tvPrice;
    private TextView tvFreight;
    private TextView tvAmount;
    private TextView tvPay;
    private TextView tvAddrName;
    private TextView tvAddrPhone;
    private TextView tvAddrDetail;

    private ImageButton btnReturn;

    private ImageView ivAddSum;
    private ImageView ivSubSum;

    private CheckBox cbShunChan;
    private CheckBox cbPaoGaoChan;
    private CheckBox cbGaoXueTang;
    private CheckBox cbGaoXueYa;

    private CheckBox cbGuoMin;
    private CheckBox cbBuGuoMin;
    private EditText edtGuoMin;

    private LinearLayout llMonth;
    private TextView tvMonthLine;
    private TextView tvMonthLabel;

    /**
     * Wallet amounts from loadWallet; both stay 0 until that request succeeds. One gold offsets
     * one cent, since calcShow subtracts golds directly from amount.
     */
    private int balance;
    private int golds;
    /**
     * Golds actually applied to the order; calcShow resets it to 0 whenever the gold checkbox is
     * unchecked, so only a checked box sends a non-zero gold value.
     */
    private int sub_golds;
    /**
     * Set only together with a positive coupon after the server accepts it, and reset to ""
     * whenever coupon drops to 0, so the order never sends a code without its discount.
     */
    private String code = "";
    private int coupon;
    /**
     * Balance actually applied, in cents; like sub_golds it is forced to 0 while its checkbox is
     * unchecked.
     */
    private int sub_balance;

    /**
     * What remains after golds and balance; a value above 0 opens PayListActivity, while 0 creates
     * the order directly.
     */
    private int pay_money;

    /**
     * Makes the two delivery-mode boxes mutually exclusive. The blood sugar and blood pressure
     * boxes share this listener but match neither id, so they toggle freely.
     */
    private View.OnClickListener monthClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            if (checkBox != null) {
                // Only checking a box clears its partner; unchecking leaves both unchecked, which
                // getCond then reports as no delivery mode.
                if (checkBox.isChecked()) {
                    if (checkBox.getId() == cbShunChan.getId()) {
                        cbPaoGaoChan.setChecked(false);
                    } else if (checkBox.getId() == cbPaoGaoChan.getId()) {
                        cbShunChan.setChecked(false);
                    }
                }
            }
        }
    };

    /**
     * Keeps the allergic and not-allergic boxes exclusive, like the delivery-mode listener.
     */
    private View.OnClickListener guominClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            if (checkBox != null) {
                if (checkBox.isChecked()) {
                    if (checkBox.getId() == cbGuoMin.getId()) {
                        cbBuGuoMin.setChecked(false);
                    } else if (checkBox.getId() == cbBuGuoMin.getId()) {
                        cbGuoMin.setChecked(false);
                        // Choosing "not allergic" wipes the allergy text so getGuoMin and a later
                        // switch back cannot reuse stale input.
                        edtGuoMin.setText("");
                    }
                }
            }
        }
    };

    /**
     * Validates the coupon only when the field loses focus, so typing does not send a request per
     * keystroke.
     */
    private View.OnFocusChangeListener edtCouponListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                final String tempCode = edtCoupon.getText().toString();
                // An emptied field drops any applied discount at once without asking the server.
                if (PubUtil.isEmpty(tempCode)) {
                    coupon = 0;
                    code = "";
                    calcShow();
                    tvCoupon.setText("");
                } else {
                    HttpHelper helper = new HttpHelper();
                    helper.setCallBack(new HttpCallBack() {
                        @Override
                        public void success(final String result) {
                            OrderConfirmActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The old discount is cleared before the response is read, so
                                    // on an error or a zero value the total falls back to no
                                    // coupon.
                                    coupon = 0;
                                    code = "";
                                    calcShow();
                                    if (ErrUtil.hasError(result)) {
                                        String errTxt = ErrUtil.getErrText(result);
                                        tvCoupon.setText(errTxt);
                                    } else {
                                        // The coupon is applied only for a positive value; for
                                        // example 500 cents recomputes the totals and shows a
                                        // 5-yuan saving. The code saved is the one captured when
                                        // the request started.
                                        int value = EntityUtil.toCouponValue(result);
                                        if (value > 0) {
                                            coupon = value;
                                            code = tempCode;
                                            tvCoupon.setText("可优惠" + DecimalUtil.div(coupon, 100.0) + "元");
                                            calcShow();
                                        } else {
                                            tvCoupon.setText("");
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void error(String error) {
                            OrderConfirmActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed request also drops the coupon, so the total never
                                    // keeps a discount the server did not confirm.
                                    coupon = 0;
                                    code = "";
                                    calcShow();
                                    tvCoupon.setText("");
                                    PubUtil.show(OrderConfirmActivity.this, "获取优惠码信息失败");
                                }
                            });
                        }
                    });
                    String uid = LoginUtil.getUid(OrderConfirmActivity.this);
                    String skey = LoginUtil.getSkey(OrderConfirmActivity.this);
                    // Only the user-typed code is URL-encoded; uid and pid go in as they are.
                    String params = "uid=" + uid + "&pid=" + pid + "&code=" + encode(tempCode);
                    helper.post(ApiUrl.BASE_URL + "/client/coupon/info", params, "skey=" + skey);
                }
            }
        }
    };

    /**
     * Request code 300 opens the add-address screen; onActivityResult reloads the default address
     * when it reports success.
     */
    private View.OnClickListener ivAddAddressListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(OrderConfirmActivity.this, AddAddressActivity.class);
            intent.putExtra("from", "order");
            startActivityForResult(intent, 300);
        }
    };

    /**
     * Request code 400 opens the address list for picking; onActivityResult copies the picked
     * address fields from the result extras.
     */
    private View.OnClickListener llAddressListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(OrderConfirmActivity.this, AddressActivity.class);
            intent.putExtra("from", "order");
            startActivityForResult(intent, 400);
        }
    };

    /**
     * Plus and minus icons for quantity. Each setText here also fires textWatcher, which reparses
     * the field and runs calcShow again.
     */
    private View.OnClickListener mumsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ivAddSum.getId()) {
                nums = nums + 1;
                edtNum.setText("" + nums);
                calcShow();
            } else if (v.getId() == ivSubSum.getId()) {
                // Minus stops at 1; the floor is enforced only by this button, since the text
                // watcher takes whatever integer parses.
                if (nums > 1) {
                    nums = nums - 1;
                    edtNum.setText("" + nums);
                    calcShow();
                }
            }
        }
    };

    /**
     * Both checkbox listeners only trigger a recalculation, because calcShow reads isChecked
     * itself to decide what to apply.
     */
    private CompoundButton.OnCheckedChangeListener cbGoldsListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            calcShow();
        }
    };

    private CompoundButton.OnCheckedChangeListener cbBalanceListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            calcShow();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Keeps nums in sync with typed input; for example clearing the field fails the parse and
        // leaves nums and the totals as they were.
        @Override
        public void afterTextChanged(Editable s) {
            String strNum = edtNum.getText().toString();
            try {
                nums = Integer.parseInt(strNum);
            } catch (NumberFormatException e) {
                // empty or invalid input keeps the previous count
                return;
            }
            calcShow();
        }
    };

    /**
     * Checks run in order: address first, then for "月子餐" the delivery and health choices, the
     * allergy choice, and allergy text when allergic. Only then does pay_money choose the payment
     * screen or direct creation.
     */
    private View.OnClickListener tvPayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PubUtil.isEmpty(aid)) {
                PubUtil.show(OrderConfirmActivity.this, "请选择收货地址");
            } else {
                if ("月子餐".equals(group)) {
                    getCond();
                    if (PubUtil.isEmpty(getCond())) {
                        PubUtil.show(OrderConfirmActivity.this, "请根据您的具体情况作出选择");
                    } else if (!cbBuGuoMin.isChecked() && !cbGuoMin.isChecked()) {
                        PubUtil.show(OrderConfirmActivity.this, "请选择是否过敏");
                    } else if (cbGuoMin.isChecked() && PubUtil.isEmpty(edtGuoMin.getText().toString())) {
                        PubUtil.show(OrderConfirmActivity.this, "请输入你对什么过敏");
                    } else {
                        // pay_money comes from the last calcShow, so the amounts sent match the
                        // totals shown on screen.
                        if (pay_money > 0) {
                            Intent intent = new Intent(OrderConfirmActivity.this, PayListActivity.class);
                            intent.putExtra("pid", pid);
                            intent.putExtra("aid", aid);
                            intent.putExtra("num", nums);
                            intent.putExtra("golds", sub_golds);
                            intent.putExtra("balance", sub_balance);
                            intent.putExtra("amount", pay_money);
                            intent.putExtra("code", code);
                            if ("月子餐".equals(group)) {
                                // The extra holds a ready-made query fragment, "&attach="
                                // included, whose encoded value looks like "mum:顺产-高血糖,guomin:否".
                                intent.putExtra("attach", "&attach=" + encode("mum:" + getCond() + ",guomin:" + getGuoMin()));
                            }
                            OrderConfirmActivity.this.startActivity(intent);
                        } else {
                            // Fully covered order: it is created here with the golds and balance
                            // amounts, and the loading dialog stays until either callback
                            // dismisses it.
                            HttpHelper helper = new HttpHelper();
                            final LoadingDialog loadingDialog = new LoadingDialog(OrderConfirmActivity.this);
                            helper.setCallBack(new HttpCallBack() {
                                @Override
                                public void success(final String result) {
                                    OrderConfirmActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.dismiss();
                                            VOrder vorder = EntityUtil.toVOrder(result);
                                            // A response whose result is not "success" only closes
                                            // the loading dialog; the user stays on this screen.
                                            if (vorder != null && "success".equals(vorder.getResult())) {
                                                SuccessDialog dialog = new SuccessDialog(OrderConfirmActivity.this, "支付成功!", new SuccessDialog.OnOKListener() {
                                                    @Override
                                                    public void getDialogValue(String str, SuccessDialog dialog) {
                                                        Intent intent = new Intent();
                                                        intent.putExtra("result", true);
                                                        // Confirming the success dialog reports result 200
                                                        // with result=true to the caller and closes this
                                                        // screen.
                                                        OrderConfirmActivity.this.setResult(200, intent);
                                                        OrderConfirmActivity.this.finish();
                                                    }
                                                });
                                                dialog.show();
                                            }

                                        }
                                    });
                                }

                                @Override
                                public void error(String error) {
                                    OrderConfirmActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.dismiss();
                                            if (XPushReceiver.hasNetwork(OrderConfirmActivity.this)) {
                                                PubUtil.show(OrderConfirmActivity.this, PubUtil.ERR_GET_DATA);
                                            } else {
                                                PubUtil.show(OrderConfirmActivity.this, PubUtil.ERR_NO_NETWORK);
                                            }
                                        }
                                    });
                                }
                            });
                            String uid = LoginUtil.getUid(OrderConfirmActivity.this);
                            String skey = LoginUtil.getSkey(OrderConfirmActivity.this);
                            // remark is always empty and channel is always alipay on this path;
                            // gold and balance carry the amounts from calcShow.
                            String params = "uid=" + uid + "&pid=" + pid + "&aid=" + aid + "&num=" + nums + "&remark=&channel=alipay&gold=" + sub_golds + "&balance=" + sub_balance + "&code=" + encode(code);
                            if ("月子餐".equals(group)) {
                                params += "&attach=" + encode("mum:" + getCond() + ",guomin:" + getGuoMin());
                            }
                            helper.post(ApiUrl.BASE_URL + "/client/order/create", params, "skey=" + skey);
                            loadingDialog.show();
                        }
                    }
                } else {
                    // The non-"月子餐" path uses the same two routes without the form checks. Its
                    // attach check can never match here, so no attach is sent.
                    if (pay_money > 0) {
                        Intent intent = new Intent(OrderConfirmActivity.this, PayListActivity.class);
                        intent.putExtra("pid", pid);
                        intent.putExtra("aid", aid);
                        intent.putExtra("num", nums);
                        intent.putExtra("golds", sub_golds);
                        intent.putExtra("balance", sub_balance);
                        intent.putExtra("amount", pay_money);
                        intent.putExtra("code", code);
                        if ("月子餐".equals(group)) {
                            intent.putExtra("attach", "&attach=" + encode("mum:" + getCond() + ",guomin:" + getGuoMin()));
                        }
                        OrderConfirmActivity.this.startActivity(intent);
                    } else {
                        HttpHelper helper = new HttpHelper();
                        final LoadingDialog loadingDialog = new LoadingDialog(OrderConfirmActivity.this);
                        helper.setCallBack(new HttpCallBack() {
                            @Override
                            public void success(final String result) {
                                OrderConfirmActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        VOrder vorder = EntityUtil.toVOrder(result);
                                        // The same success handling as the "月子餐" branch: result
                                        // 200 with result=true, then finish.
                                        if (vorder != null && "success".equals(vorder.getResult())) {
                                            SuccessDialog dialog = new SuccessDialog(OrderConfirmActivity.this, "支付成功!", new SuccessDialog.OnOKListener() {
                                                @Override
                                                public void getDialogValue(String str, SuccessDialog dialog) {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("result", true);
                                                    OrderConfirmActivity.this.setResult(200, intent);
                                                    OrderConfirmActivity.this.finish();
                                                }
                                            });
                                            dialog.show();
                                        }

                                    }
                                });
                            }

                            @Override
                            public void error(String error) {
                                OrderConfirmActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        if (XPushReceiver.hasNetwork(OrderConfirmActivity.this)) {
                                            PubUtil.show(OrderConfirmActivity.this, PubUtil.ERR_GET_DATA);
                                        } else {
                                            PubUtil.show(OrderConfirmActivity.this, PubUtil.ERR_NO_NETWORK);
                                        }
                                    }
                                });
                            }
                        });
                        String uid = LoginUtil.getUid(OrderConfirmActivity.this);
                        String skey = LoginUtil.getSkey(OrderConfirmActivity.this);
                        // The same order parameters as the other branch.
                        String params = "uid=" + uid + "&pid=" + pid + "&aid=" + aid + "&num=" + nums + "&remark=&channel=alipay&gold=" + sub_golds + "&balance=" + sub_balance + "&code=" + encode(code);
                        if ("月子餐".equals(group)) {
                            params += "&attach=" + encode("mum:" + getCond() + ",guomin:" + getGuoMin());
                        }
                        helper.post(ApiUrl.BASE_URL + "/client/order/create", params, "skey=" + skey);
                        loadingDialog.show();
                    }
                }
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
        setContentView(R.layout.activity_order_confirm);
        pid = getIntent().getStringExtra("pid");
        title = getIntent().getStringExtra("title");
        price = getIntent().getIntExtra("price", 0);
        freight = getIntent().getIntExtra("freight", 0);
        // Quantity starts at 1 and amount is seeded before any label reads it; golds, balance and
        // coupon are still 0 at this point.
        nums = 1;
        amount = price * nums + freight;
        group = getIntent().getStringExtra("group");
        cbShunChan = (CheckBox) findViewById(R.id.cb_shunchan);
        cbPaoGaoChan = (CheckBox) findViewById(R.id.cb_paogongchan);
        cbGaoXueTang = (CheckBox) findViewById(R.id.cb_gaoxuetang);
        cbGaoXueYa = (CheckBox) findViewById(R.id.cb_gaoxueya);
        cbShunChan.setOnClickListener(monthClickListener);
        cbPaoGaoChan.setOnClickListener(monthClickListener);
        cbGaoXueYa.setOnClickListener(monthClickListener);
        cbGaoXueTang.setOnClickListener(monthClickListener);
        cbGuoMin = (CheckBox) findViewById(R.id.cb_guomin);
        cbBuGuoMin = (CheckBox) findViewById(R.id.cb_buguomin);
        edtGuoMin = (EditText) findViewById(R.id.edt_guomin);
        cbGuoMin.setOnClickListener(guominClickListener);
        cbBuGuoMin.setOnClickListener(guominClickListener);
        llMonth = (LinearLayout) findViewById(R.id.ll_month);
        tvMonthLine = (TextView) findViewById(R.id.tv_month_line);
        tvMonthLabel = (TextView) findViewById(R.id.tv_month_label);
        // The health and allergy section and its label and divider are shown only for the "月子餐"
        // group.
        if ("月子餐".equals(group)) {
            llMonth.setVisibility(View.VISIBLE);
            tvMonthLine.setVisibility(View.VISIBLE);
            tvMonthLabel.setVisibility(View.VISIBLE);
        } else {
            llMonth.setVisibility(View.GONE);
            tvMonthLine.setVisibility(View.GONE);
            tvMonthLabel.setVisibility(View.GONE);
        }
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        edtNum = (EditText) findViewById(R.id.edt_num);
        tvCoupon = (TextView) findViewById(R.id.tv_coupon);
        edtCoupon = (EditText) findViewById(R.id.edt_coupon);
        edtCoupon.setOnFocusChangeListener(edtCouponListener);
        tvFreight = (TextView) findViewById(R.id.tv_freight);
        // Zero freight shows the free-shipping label; otherwise cents are divided by 100 for
        // display.
        tvFreight.setText(freight == 0 ? "包邮" : "¥" + DecimalUtil.div(freight, 100.0));
        tvName.setText(title);
        tvPrice.setText("¥" + DecimalUtil.div(price, 100.0));
        // The initial "1" is set before the watcher is attached. Attaching first would run
        // calcShow before tvAmount and the checkboxes are looked up below.
        edtNum.setText("1");
        edtNum.addTextChangedListener(textWatcher);
        ivAddSum = (ImageView) findViewById(R.id.iv_add_sum);
        ivSubSum = (ImageView) findViewById(R.id.iv_sub_sum);
        ivAddSum.setOnClickListener(mumsListener);
        ivSubSum.setOnClickListener(mumsListener);
        tvGolds = (TextView) findViewById(R.id.tv_golds);
        tvSubGolds = (TextView) findViewById(R.id.tv_sub_golds);
        tvGoldsUnit = (TextView) findViewById(R.id.tv_golds_unit);
        tvPayMoney = (TextView) findViewById(R.id.tv_pay_moneny);
        tvAmount = (TextView) findViewById(R.id.tv_amount);
        tvAmount.setText("¥" + DecimalUtil.div(amount, 100.0));
        tvPayMoney.setText("¥" + DecimalUtil.div(amount, 100.0));
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        tvSubBalance = (TextView) findViewById(R.id.tv_sub_balance);
        tvEndBalance = (TextView) findViewById(R.id.tv_end_balance);
        cbGolds = (CheckBox) findViewById(R.id.cb_golds);
        cbGolds.setOnCheckedChangeListener(cbGoldsListener);
        cbBalance = (CheckBox) findViewById(R.id.cb_balance);
        cbBalance.setOnCheckedChangeListener(cbBalanceListener);
        llAddAddress = (LinearLayout) findViewById(R.id.ll_add_address);
        llAddress = (LinearLayout) findViewById(R.id.ll_address);
        llAddress.setOnClickListener(llAddressListener);
        ivAddAddress = (ImageView) findViewById(R.id.iv_add_address);
        ivAddAddress.setOnClickListener(ivAddAddressListener);
        tvPay = (TextView) findViewById(R.id.tv_pay);
        tvPay.setOnClickListener(tvPayListener);
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);
        tvAddrName = (TextView) findViewById(R.id.tv_addr_name);
        tvAddrPhone = (TextView) findViewById(R.id.tv_addr_phone);
        tvAddrDetail = (TextView) findViewById(R.id.tv_addr_detail);
        // Both requests start only after every view is bound, because their callbacks call
        // calcShow and write address labels.
        loadWallet();
        loadAddress();
        showStatusBar();
    }

    /**
     * Fetches gold and balance for the logged-in user and recomputes totals. A reply that does not
     * parse into a wallet shows the generic data error.
     */
    private void loadWallet() {
        String uid = LoginUtil.getUid(this);
        String skey = LoginUtil.getSkey(this);
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                OrderConfirmActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Wallet wallet = EntityUtil.toWallet(result);
                        if (wallet != null) {
                            // Until this arrives both values are 0, so calcShow previews no gold
                            // or balance cover.
                            golds = wallet.getGold();
                            balance = wallet.getBalance();
                            calcShow();
                        } else {
                            PubUtil.show(OrderConfirmActivity.this, PubUtil.ERR_GET_DATA);
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                OrderConfirmActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (XPushReceiver.hasNetwork(OrderConfirmActivity.this)) {
                            PubUtil.show(OrderConfirmActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(OrderConfirmActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });
            }
        });
        helper.get(ApiUrl.BASE_URL + "/client/user/wallet/" + uid, "skey=" + skey);
    }

    /**
     * Loads the user's default address. It shows the address card and sets aid when one exists;
     * otherwise it shows the add-address row.
     */
    private void loadAddress() {
        String uid = LoginUtil.getUid(this);
        String skey = LoginUtil.getSkey(this);
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                OrderConfirmActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Address address = EntityUtil.toAddress(result);
                        // A parsed address without an id counts as no address, so aid stays unset
                        // and payment stays blocked.
                        if (address != null && address.getId() != null) {
                            llAddress.setVisibility(View.VISIBLE);
                            llAddAddress.setVisibility(View.GONE);
                            aid = address.getId();
                            tvAddrName.setText(address.getName());
                            tvAddrPhone.setText(address.getPhone());
                            // Area and detail are joined with no separator.
                            tvAddrDetail.setText(address.getArea() + address.getDetail());
                        } else {
                            llAddress.setVisibility(View.GONE);
                            llAddAddress.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                OrderConfirmActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (XPushReceiver.hasNetwork(OrderConfirmActivity.this)) {
                            PubUtil.show(OrderConfirmActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(OrderConfirmActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });
            }
        });
        helper.get(ApiUrl.BASE_URL + "/client/address/default/" + uid, "skey=" + skey);
    }

    // Amounts are in cents; works out how much golds and balance cover and what is left to pay.
    private void calcShow() {
        // A coupon larger than the order cannot be used. For example price 1000, nums 1, freight 0
        // and coupon 1500 give -500. The coupon is dropped and calcShow runs again.
        if ((nums * price + freight - coupon) < 0 && coupon > 0) {
            coupon = 0;
            code = "";
            tvCoupon.setText("当前优惠码不可用");
            // The recursion ends after one step, because coupon is now 0 and the else branch is
            // taken.
            calcShow();
        } else {
            // For example price 3000, nums 2, freight 500 and coupon 1000 give amount 5500.
            amount = nums * price + freight - coupon;
            pay_money = amount;
            tvAmount.setText("¥" + DecimalUtil.div(amount, 100.0));
            tvBalance.setText("¥" + DecimalUtil.div(balance, 100.0));
            // While unchecked, this block only fills the gold labels as a preview of what golds
            // could cover. sub_golds is then zeroed so nothing is spent.
            if (!cbGolds.isChecked()) {
                if (golds >= amount) {
                    sub_golds = amount;
                    tvGolds.setText("使用金币" + sub_golds + "可抵");
                    tvSubGolds.setText("¥" + DecimalUtil.div(sub_golds, 100.0));
                    tvGoldsUnit.setText("元,剩余" + (golds - sub_golds) + "个");
                } else {
                    tvGolds.setText("使用金币" + golds + "可抵");
                    sub_golds = golds;
                    tvSubGolds.setText("¥" + DecimalUtil.div(sub_golds, 100.0));
                    tvGoldsUnit.setText("元,剩余0个");
                }
                sub_golds = 0;
            }
            // The same preview-then-zero step for balance. Both blocks run before the checked
            // branches below, which overwrite labels and amounts for whichever boxes are ticked.
            if (!cbBalance.isChecked()) {
                if (balance >= amount) {
                    sub_balance = amount;
                    tvSubBalance.setText("¥" + DecimalUtil.div(sub_balance, 100.0));
                    tvEndBalance.setText("元,剩余¥" + DecimalUtil.div((balance - sub_balance), 100.0) + "元");
                } else {
                    sub_balance = balance;
                    tvSubBalance.setText("¥" + DecimalUtil.div(sub_balance, 100.0));
                    tvEndBalance.setText("元,剩余¥0.0元");
                }
                sub_balance = 0;
            }
            // Golds are applied first and balance covers the rest. For amount 5500, golds 2000 and
            // balance 10000: sub_golds 2000, then sub_balance 3500, leaving pay_money 0.
            if (cbGolds.isChecked() && cbBalance.isChecked()) {
                if (golds >= amount) {
                    sub_golds = amount;
                    sub_balance = 0;
                    pay_money = amount - sub_golds;
                    tvSubGolds.setText("¥" + DecimalUtil.div(sub_golds, 100.0));
                    tvGoldsUnit.setText("元,剩余" + (golds - sub_golds) + "个");
                    tvSubBalance.setText("¥0.0");
                    tvEndBalance.setText("元,剩余¥" + DecimalUtil.div(balance, 100.0) + "元");
                } else {
                    sub_golds = golds;
                    tvSubGolds.setText("¥" + DecimalUtil.div(sub_golds, 100.0));
                    tvGoldsUnit.setText("元,剩余0个");
                    // With balance 3000 instead, 2000 + 3000 does not exceed 5500, so all 3000 is
                    // used and pay_money is 500.
                    if ((sub_golds + balance) > amount) {
                        sub_balance = amount - sub_golds;
                        tvSubBalance.setText("¥" + DecimalUtil.div(sub_balance, 100.0));
                        tvEndBalance.setText("元,剩余¥" + DecimalUtil.div((balance - sub_balance), 100.0) + "元");
                    } else {
                        sub_balance = balance;
                        tvSubBalance.setText("¥" + DecimalUtil.div(sub_balance, 100.0));
                        tvEndBalance.setText("元,剩余¥0.0元");
                    }
                }
                pay_money = amount - sub_golds - sub_balance;
            } else if (cbGolds.isChecked()) {
                if (golds >= amount) {
                    sub_golds = amount;
                    tvGolds.setText("使用金币" + sub_golds + "可抵");
                    tvSubGolds.setText("¥" + DecimalUtil.div(sub_golds, 100.0));
                    tvGoldsUnit.setText("元,剩余" + (golds - sub_golds) + "个");
                    tvSubBalance.setText("¥0");
                    tvEndBalance.setText("元,剩余¥" + DecimalUtil.div(balance, 100.0) + "元");
                } else {
                    tvGolds.setText("使用金币" + golds + "可抵");
                    sub_golds = golds;
                    tvSubGolds.setText("¥" + DecimalUtil.div(sub_golds, 100.0));
                    tvGoldsUnit.setText("元,剩余0个");
                    if ((balance + sub_golds) > amount) {
                        tvSubBalance.setText("¥" + DecimalUtil.div((amount - sub_golds), 100.0));
                        tvEndBalance.setText("元,剩余¥" + DecimalUtil.div((balance - (amount - sub_golds)), 100.0) + "元");
                    } else {
                        tvSubBalance.setText("¥" + DecimalUtil.div((balance), 100.0));
                        tvEndBalance.setText("元,剩余¥0.0元");
                    }
                }
                pay_money = amount - sub_golds;
            } else if (cbBalance.isChecked()) {
                if (balance >= amount) {
                    sub_balance = amount;
                    tvSubBalance.setText("¥" + DecimalUtil.div(sub_balance, 100.0));
                    tvEndBalance.setText("元,剩余¥" + DecimalUtil.div((balance - sub_balance), 100.0) + "元");
                } else {
                    sub_balance = balance;
                    tvSubBalance.setText("¥" + DecimalUtil.div(balance, 100.0));
                    tvEndBalance.setText("元,剩余¥0.0元");
                }
                pay_money = amount - sub_balance;
            }
            // With neither box checked, pay_money keeps the full amount set earlier.
            tvPayMoney.setText("¥" + DecimalUtil.div(pay_money, 100.0));
        }
    }

    /**
     * Builds the delivery and health summary for the attach value. For example the first delivery
     * box plus blood pressure gives "顺产-高血压-", and the trailing dash is then cut off.
     */
    private String getCond() {
        String result = "";
        // else-if means at most one delivery mode is reported, even if both boxes were somehow
        // checked.
        if (cbShunChan.isChecked()) {
            result += "顺产-";
        } else if (cbPaoGaoChan.isChecked()) {
            result += "刨宫产-";
        }
        if (cbGaoXueTang.isChecked()) {
            result += "高血糖-";
        }
        if (cbGaoXueYa.isChecked()) {
            result += "高血压-";
        }
        if (result != null && result.length() > 0) {
            // Strips the trailing "-"; with nothing checked the result stays "", which the pay
            // checks treat as incomplete.
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Returns "否" when not-allergic is ticked; otherwise it returns the typed allergy text, which
     * may be empty if neither box is checked.
     */
    private String getGuoMin() {
        return cbBuGuoMin.isChecked() ? "否" : edtGuoMin.getText().toString();
    }

    /**
     * Encodes a value for the form-style request bodies. UTF-8 support is required of every Java
     * platform, so the catch only rethrows.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Both branches act on the extras alone and do not check resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 300) {
            if (data != null && data.getBooleanExtra("result", false)) {
                loadAddress();
            }
        } else if (requestCode == 400) {
            // A picked address is applied only when the result carries an aid; the name, phone and
            // detail extras are copied as they are.
            if (data != null && data.getStringExtra("aid") != null) {
                this.aid = data.getStringExtra("aid");
                tvAddrName.setText(data.getStringExtra("name"));
                tvAddrPhone.setText(data.getStringExtra("phone"));
                tvAddrDetail.setText(data.getStringExtra("detail"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause so Umeng analytics records this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
