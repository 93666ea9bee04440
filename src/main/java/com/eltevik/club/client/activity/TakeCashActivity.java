/*
 * Runs a two-tab cash withdrawal screen. One tab collects bank, branch, card number, holder name
 * and a whole-number amount, and posts them to the cashlog create endpoint. The other tab lists
 * earlier withdrawal records in a paged pull-to-refresh XListView. The list pages by creation
 * time: time holds the ctime of the last record received, 0 means start over, and loadData both
 * reads and advances it. isOk keeps refresh and load-more from overlapping. Network callbacks hand
 * their view work back through runOnUiThread, and the main bank field is filled by BankActivity
 * via onActivityResult.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.CashLogItemAdapter;
import com.eltevik.club.client.entity.CashLog;
import com.eltevik.club.client.entity.VResult;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.ParamUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing IXListViewListener lets the list's pull gestures call onRefresh and onLoadMore.
 */
public class TakeCashActivity extends BaseActivity implements XListView.IXListViewListener {

    private TextView tvTakeApply;
    private TextView tvTakeLogger;
    private LinearLayout llTakeApply;
    private LinearLayout llTakeLogger;

    private LinearLayout llBank;

    private ImageButton btnReturn;

    private EditText edtMainBank;
    private EditText edtBranchBank;
    private EditText edtCardNo;
    private EditText edtName;
    private EditText edtAmount;

    private Button btnSave;

    //xlistview
    private XListView lvDataWidget = null;
    private CashLogItemAdapter dataAdapter;
    private TextView tvEmptyData;

    /**
     * True while no refresh or load-more request is running. onRefresh and onLoadMore set it false
     * before loading, and both loadData callbacks set it back to true.
     */
    private boolean isOk = true;
    /**
     * Paging cursor: 0 requests the first page; otherwise it holds the ctime of the last CashLog
     * received and is sent as the start point of the next page.
     */
    private long time = 0L;   //时间

    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener llBankListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TakeCashActivity.this, BankActivity.class);
            // Request code 200 is the one onActivityResult matches to take the chosen bank name.
            startActivityForResult(intent, 200);
        }
    };

    private View.OnClickListener takeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_take_apply:
                    tvTakeLogger.setTextColor(0xFF333333);
                    // The selected tab turns pink (0xFFF264AB) and the other goes back to dark
                    // gray.
                    tvTakeApply.setTextColor(0xFFF264AB);
                    llTakeApply.setVisibility(View.VISIBLE);
                    llTakeLogger.setVisibility(View.GONE);
                    break;
                case R.id.tv_take_logger:
                    tvTakeApply.setTextColor(0xFF333333);
                    tvTakeLogger.setTextColor(0xFFF264AB);
                    llTakeApply.setVisibility(View.GONE);
                    llTakeLogger.setVisibility(View.VISIBLE);

                    // Resetting the cursor makes loadData clear the adapter and fetch the first
                    // page, so each switch to the records tab reloads from the start.
                    time = 0L;
                    loadData("more");
                    break;
            }
        }
    };

    private View.OnClickListener btnSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validation is keyed by the "user:take:cash" rule. If it fails, only its message is
            // shown and nothing is sent.
            VResult result = ParamUtil.validate("user:take:cash", TakeCashActivity.this);
            if (!result.isPass()) {
                PubUtil.show(TakeCashActivity.this, result.getMessage());
            } else {
                String bank = edtMainBank.getText().toString();
                String branch = edtBranchBank.getText().toString();
                String cardNo = edtCardNo.getText().toString();
                String name = edtName.getText().toString();
                String amount = edtAmount.getText().toString();

                String uid = LoginUtil.getUid(TakeCashActivity.this);
                String skey = LoginUtil.getSkey(TakeCashActivity.this);

                HttpHelper helper = new HttpHelper();
                helper.setCallBack(new HttpCallBack() {
                    @Override
                    public void success(final String result) {
                        TakeCashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a response exactly equal to PubUtil.SUCCESS counts as
                                // success; it closes the screen, and anything else goes to
                                // ErrUtil.
                                if (PubUtil.SUCCESS.equals(result)) {
                                    PubUtil.show(TakeCashActivity.this, "提交成功");
                                    finish();
                                } else {
                                    ErrUtil.handleError(result, TakeCashActivity.this);
                                }
                            }
                        });
                    }

                    @Override
                    public void error(String error) {
                        TakeCashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (XPushReceiver.hasNetwork(TakeCashActivity.this)) {
                                    PubUtil.show(TakeCashActivity.this, PubUtil.ERR_GET_DATA);
                                } else {
                                    PubUtil.show(TakeCashActivity.this, PubUtil.ERR_NO_NETWORK);
                                }
                            }
                        });
                    }
                });
                // The amount is typed in whole units and sent in hundredths, for example "25"
                // becomes 2500.
                int realAmount = Integer.parseInt(amount) * 100;
                // The free-text fields are URL-encoded so characters such as "&" or "=" cannot
                // break the form body; for example "A&B" is sent as "A%26B". uid and amount are
                // appended as they are.
                String param = "uid=" + uid
                        + "&bank=" + encodeParam(bank)
                        + "&branch=" + encodeParam(branch)
                        + "&cardno=" + encodeParam(cardNo)
                        + "&name=" + encodeParam(name)
                        + "&amount=" + realAmount;
                helper.post(ApiUrl.BASE_URL + "/client/cashlog/create", param, "skey=" + skey);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_cash);

        edtMainBank = (EditText) findViewById(R.id.edt_main_bank);
        edtBranchBank = (EditText) findViewById(R.id.edt_branch_bank);
        edtCardNo = (EditText) findViewById(R.id.edt_cardno);
        edtName = (EditText) findViewById(R.id.edt_name);
        edtAmount = (EditText) findViewById(R.id.edt_amount);

        tvTakeApply = (TextView) findViewById(R.id.tv_take_apply);
        tvTakeLogger = (TextView) findViewById(R.id.tv_take_logger);
        tvTakeApply.setOnClickListener(takeClickListener);
        tvTakeLogger.setOnClickListener(takeClickListener);

        llTakeApply = (LinearLayout) findViewById(R.id.ll_take_apply);
        llTakeLogger = (LinearLayout) findViewById(R.id.ll_take_logger);

        llBank = (LinearLayout) findViewById(R.id.ll_bank);
        llBank.setOnClickListener(llBankListener);
        // Tapping the main bank field also opens the bank picker, so the bank name comes from
        // BankActivity.
        edtMainBank.setOnClickListener(llBankListener);

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(btnSaveListener);

        lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
        tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);
        // The adapter starts empty and gets the list view; rows arrive through DataHandler in
        // loadData.
        dataAdapter = new CashLogItemAdapter(this, new ArrayList<CashLog>(0), lvDataWidget);
        lvDataWidget.setAdapter(dataAdapter);
        initListView();
        //替换状态栏
        showStatusBar();
    }

    /**
     * Every Java platform must support UTF-8, so the fallback that returns the raw value is not
     * reached in practice.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void initListView() {
        // Enables both pull-down refresh and load-more, including automatic loading, all routed to
        // this activity's listener.
        lvDataWidget.setPullRefreshEnable(true);
        lvDataWidget.setPullLoadEnable(true);
        lvDataWidget.setAutoLoadEnable(true);
        lvDataWidget.setXListViewListener(this);
    }

    /**
     * flag is "refresh" or "more" and is passed unchanged to DataHandler.handle, which decides how
     * the rows are merged.
     */
    private void loadData(final String flag) {
        String uid = LoginUtil.getUid(this);
        String skey = LoginUtil.getSkey(this);
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                TakeCashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<CashLog> datas = EntityUtil.toCashLogList(result);
                        // handle receives the cursor the request was sent with, because time is
                        // only advanced on the next lines.
                        DataHandler.handle(dataAdapter, lvDataWidget, datas, TakeCashActivity.this, flag, time);
                        if (datas.size() > 0) {
                            // The last record's ctime becomes the next cursor. For example, if a
                            // page ends with ctime 5000, the next load-more posts ctime=5000.
                            time = datas.get(datas.size() - 1).getCtime();
                        } else {
                            // The empty notice appears only when the first page comes back empty;
                            // an empty later page hides it.
                            if (time == 0L) {
                                tvEmptyData.setVisibility(View.VISIBLE);
                            } else {
                                tvEmptyData.setVisibility(View.GONE);
                            }
                        }

                        // Ends the refresh or load-more animation and reopens the isOk gate; the
                        // error path does the same so the list is not left locked.
                        stopLoad();
                        isOk = true;
                    }
                });
            }

            @Override
            public void error(String error) {
                TakeCashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (XPushReceiver.hasNetwork(TakeCashActivity.this)) {
                            PubUtil.show(TakeCashActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(TakeCashActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                        stopLoad();
                        isOk = true;
                    }
                });
            }
        });
        String params = "uid=" + uid;
        // A fresh load turns load-more back on, clears the old rows, and sends an empty ctime to
        // ask for the newest page.
        if (time == 0L) {
            lvDataWidget.setPullLoadEnable(true);
            dataAdapter.clear();

            params += "&ctime=";
        } else {
            params += "&ctime=" + time;
        }
        helper.post(ApiUrl.BASE_URL + "/client/cashlog/list", params, "skey=" + skey);
    }

    @Override
    public void onRefresh() {
        if (isOk) {
            isOk = false;
            // A refresh always starts from the first page, whatever had been loaded before.
            time = 0L;
            loadData("refresh");
        }
    }

    @Override
    public void onLoadMore() {
        if (isOk) {
            isOk = false;
            // Load-more keeps the current cursor so the next page follows the last record shown.
            loadData("more");
        }
    }

    private void stopLoad() {
        lvDataWidget.stopRefresh();
        lvDataWidget.stopLoadMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any resultCode is accepted. A missing extra passes the check because "".equals(null) is
        // false, and it then sets the field to null, which shows as empty.
        if (requestCode == 200 && data != null && !"".equals(data.getStringExtra("result"))) {
            edtMainBank.setText(data.getStringExtra("result"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so Umeng can record the time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
