/*
 * Shows the signed-in user's gold balance and a paged log of gold entries, with links to the shop,
 * the earning guide, the exchange records and the rules page. onCreate wires the views and then
 * starts two independent requests: a wallet GET that fills the balance text and a POST for the
 * first page of the log. Log paging uses `time`, the ctime of the last entry received, as a
 * cursor; a value of 0 means the first page, and the adapter is cleared when such a request is
 * built. `isOk` is false while a log request is running, so refresh and load-more gestures are
 * ignored until a success or error callback sets it back to true.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.GlodlogItemAdapter;
import com.eltevik.club.client.entity.Goldlog;
import com.eltevik.club.client.entity.Wallet;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户金币页面。
 */

public class UserGoldActivity extends BaseActivity implements XListView.IXListViewListener {

    private Button btnCreate;
    private ImageButton btnReturn;

    private TextView tvGolds;
    private TextView tvGoldsRule;

    private TextView tvGoldShop;
    private TextView tvGetGolds;
    private TextView tvExchangeLog;

    private TextView tvEmptyData;
    private XListView lvDataWidget = null;

    private GlodlogItemAdapter dataAdapter;

    /**
     * True when no log request is running; onRefresh and onLoadMore do nothing while it is false.
     */
    private boolean isOk = true;
    /**
     * Paging cursor: the ctime of the last log entry loaded, sent as the ctime parameter. 0 means
     * no page has loaded yet.
     */
    private long time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_gold);

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        tvGolds = (TextView) findViewById(R.id.tv_golds);

        tvGoldsRule = (TextView) findViewById(R.id.tv_golds_rule);
        tvGoldsRule.setOnClickListener(tvGoldsRuleListener);

        tvGoldShop = (TextView) findViewById(R.id.tv_gold_shop);
        tvGetGolds = (TextView) findViewById(R.id.tv_get_golds);
        tvExchangeLog = (TextView) findViewById(R.id.tv_exchange_log);

        tvGoldShop.setOnClickListener(tvGoldShopListener);
        tvGetGolds.setOnClickListener(tvGetGoldsListener);
        tvExchangeLog.setOnClickListener(tvExchangeLogListener);

        lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
        tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);

        // The adapter starts with an empty list; rows arrive later through DataHandler.handle in
        // the log callback.
        dataAdapter = new GlodlogItemAdapter(this, new ArrayList<Goldlog>(0), lvDataWidget);

        lvDataWidget.setAdapter(dataAdapter);

        initListView();

        // The wallet and log requests run independently, so either may finish first.
        loadGolds();

        // Cleared before the first load so a pull gesture cannot start a second log request while
        // this one runs.
        isOk = false;
        // With time still 0, this request is built like a refresh: the adapter is cleared and an
        // empty ctime is sent. Only the flag differs.
        loadData("more");

        this.showStatusBar();
    }

    // 加载金币
    private void loadGolds () {

        HttpHelper http = new HttpHelper();
        http.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() { // 返回错误
                        // On an error response a generic message is shown and the balance text
                        // keeps the value from the layout.
                        if (ErrUtil.hasError(result)) {
                            PubUtil.show(UserGoldActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            Wallet entity = EntityUtil.toWallet(result);
                            // Concatenating with "" turns the value into text, so the CharSequence
                            // overload of setText is the one called.
                            tvGolds.setText("" + entity.getGold());
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The network check decides which message is shown: a data error or no
                        // network.
                        if (XPushReceiver.hasNetwork(UserGoldActivity.this)) {
                            PubUtil.show(UserGoldActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(UserGoldActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });
            }
        });

        String uid = LoginUtil.getUid(this);
        String skey = LoginUtil.getSkey(this);

        // The uid goes in the path, and the session key travels in the header string.
        String url = ApiUrl.BASE_URL + "/client/user/wallet/" + uid;
        String header = "skey=" + skey;

        http.get(url, header);

    }

    // 初始化 ListView
    private void initListView() {
        lvDataWidget.setPullRefreshEnable(true);
        lvDataWidget.setPullLoadEnable(true);
        lvDataWidget.setAutoLoadEnable(true);
        lvDataWidget.setXListViewListener(this);
    }

    // 加载数据
    private void loadData(final String flag) {

        String uid = LoginUtil.getUid(this);
        String skey = LoginUtil.getSkey(this);

        // Hides the empty hint while a request is running; the success callback decides whether to
        // show it again.
        tvEmptyData.setVisibility(View.GONE);

        HttpHelper http = new HttpHelper();
        http.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        List<Goldlog> datas = EntityUtil.toGoldlogList(result);

                        // DataHandler receives the cursor as it stood before this page, because
                        // time is only advanced below.
                        DataHandler.handle(dataAdapter, lvDataWidget, datas, UserGoldActivity.this, flag, time);

                        if(datas.size() > 0) {
                            tvEmptyData.setVisibility(View.GONE);
                            // For example, if the page's last entry has ctime 1500, time becomes
                            // 1500 and the next load-more sends ctime=1500.
                            time = datas.get(datas.size() - 1).getCtime();
                        } else {
                            // An empty first page means the user has no entries, so the hint is
                            // shown. An empty later page only means there are no more entries.
                            if (time == 0) {
                                tvEmptyData.setVisibility(View.VISIBLE);
                            } else {
                                tvEmptyData.setVisibility(View.GONE);
                            }
                        }

                        // Both indicators are stopped, whichever gesture started the load, and
                        // only then is isOk reset so a new request is allowed.
                        stopLoad();
                        isOk = true;
                    }
                });
            }

            @Override
            public void error(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (XPushReceiver.hasNetwork(UserGoldActivity.this)) {
                            PubUtil.show(UserGoldActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(UserGoldActivity.this, PubUtil.ERR_NO_NETWORK);
                        }

                        // time is not changed on failure, so the next load-more asks for the same
                        // page again.
                        stopLoad();
                        isOk = true;
                    }
                });
            }
        });

        String url = ApiUrl.BASE_URL + "/client/goldlog/list";
        String body = "uid=" + uid;

        // A zero cursor means a first page: load-more is enabled again and the old rows are
        // removed when the request is built, not when the reply arrives.
        if(time == 0) {
            lvDataWidget.setPullLoadEnable(true);
            dataAdapter.clear();
            body += "&ctime=";
        } else {
            body += "&ctime=" + time;
        }
        String header = "skey=" + skey;

        http.post(url, body, header);
    }

    // ListView 刷新
    @Override
    public void onRefresh() {
        // Ignored while a log request is running.
        if(isOk) {
            isOk = false;
            // Resetting the cursor makes loadData treat this as a first-page load.
            time = 0;
            loadData("refresh");
        }
    }

    // ListView 加载更多
    @Override
    public void onLoadMore() {
        // Keeps the current cursor so the request asks for entries after the last one loaded.
        if(isOk) {
            isOk = false;
            loadData("more");
        }
    }

    // 停止加载
    private void stopLoad() {
        // Both are called because this method does not track whether a refresh or a load-more is
        // running.
        lvDataWidget.stopRefresh();
        lvDataWidget.stopLoadMore();
    }

    // 刷新监听
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            lvDataWidget.autoRefresh();
        }
    };

    // 返回按钮监听
    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    // 商城监听
    private View.OnClickListener tvGoldShopListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(UserGoldActivity.this, GoldShopActivity.class);
            startActivity(intent);
        }
    };

    // 如何获得金币
    private View.OnClickListener tvGetGoldsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(UserGoldActivity.this, GetGoldsActivity.class);
            startActivity(intent);
        }
    };

    // 查看兑换记录
    private View.OnClickListener tvExchangeLogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(UserGoldActivity.this, GoldsOrderActivity.class);
            startActivity(intent);
        }
    };

    // 查看金币规则
    private View.OnClickListener tvGoldsRuleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(UserGoldActivity.this, BrowserActivity.class);
            intent.putExtra("title", "金币规则");
            // BrowserActivity reads the title and url extras to show the static rules page.
            intent.putExtra("url", ApiUrl.BASE_URL + "/static/golds/index.html");
            startActivity(intent);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // This call and the one in onPause are paired so Umeng analytics can time the visit to
        // this page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
