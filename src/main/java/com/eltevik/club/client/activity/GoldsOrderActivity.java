/*
 * Shows the signed-in user's gold-coin order history as a paged list that supports pull-to-refresh
 * and load-more. Each load posts the uid and a ctime cursor, and the response rows are handed to
 * DataHandler together with the refresh/more flag. The field time holds the cursor: 0 means start
 * from the first page, otherwise it is the ctime of the last order received. The flag isOk is
 * cleared before each request and set again in both callbacks, so a gesture made while a request
 * is running is ignored.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.GoldsOrderItemAdapter;
import com.eltevik.club.client.entity.GoldOrder;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 文 件 名:  GoldsOrderActivity
 * 描    述:  [淘货记录]
 */
public class GoldsOrderActivity extends BaseActivity implements XListView.IXListViewListener {

    private Button btnCreate;
    private ImageButton btnReturn;
    private XListView lvDataWidget = null;
    private TextView tvEmptyData;
    private GoldsOrderItemAdapter dataAdapter;

    /**
     * False while a request is in flight; onRefresh and onLoadMore do nothing until a callback
     * sets it back to true.
     */
    private boolean isOk = true;// 当前请求是否执行完
    /**
     * Paging cursor: the ctime of the last order loaded so far, or 0 when the next load should
     * start from the first page.
     */
    private long time = 0;

    /** 刷新按钮监听 */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            lvDataWidget.autoRefresh();
        }
    };

    /**
     * 返回按钮监听
     */
    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_golds_order);

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);
        lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
        tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);
        dataAdapter = new GoldsOrderItemAdapter(this, new ArrayList<GoldOrder>(0), lvDataWidget);
        lvDataWidget.setAdapter(dataAdapter);
        initListView();
        // The first load locks the list the same way a gesture would; because time is still 0,
        // loadData clears the adapter and asks for the first page.
        isOk = false;
        loadData("more");

        showStatusBar();
    }

    /**
     * 主要是对列表控件的初始化
     */
    private void initListView() {
        // 需要下拉刷新
        lvDataWidget.setPullRefreshEnable(true);
        // 需要加载更多
        lvDataWidget.setPullLoadEnable(true);
        // 自动加载
        lvDataWidget.setAutoLoadEnable(true);
        // Makes onRefresh and onLoadMore below the list's callbacks.
        lvDataWidget.setXListViewListener(this);
    }

    /**
     * 
     * <加载数据>
     * 
     * @param flag 标识符 {@code refresh:}刷新 {@code more:}更多
     */
    private void loadData(final String flag) {
        String uid = LoginUtil.getUid(this);
        String skey = LoginUtil.getSkey(this);

        // The empty-data hint is hidden during a load; the success path shows it again only when
        // there are no orders at all.
        tvEmptyData.setVisibility(View.GONE);

        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {

            @Override
            public void success(final String result) {
                // Views are touched only on the UI thread, so the parsed result is handed over
                // with runOnUiThread.
                GoldsOrderActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        List<GoldOrder> datas = EntityUtil.toGoldOrderList(result);
                        // DataHandler receives the cursor the request was sent with, because time
                        // is advanced only after this call.
                        DataHandler.handle(dataAdapter, lvDataWidget, datas,
                            GoldsOrderActivity.this, flag, time);
                        if (datas.size() > 0) {
                            tvEmptyData.setVisibility(View.GONE);
                            // Moves the cursor to the last row's ctime; for example, a page ending
                            // with ctime 1500 makes the next load send ctime=1500.
                            time = datas.get(datas.size() - 1).getCtime();
                        } else {
                            // An empty page with cursor 0 means the user has no orders, so the
                            // hint is shown; with a nonzero cursor it only marks the end of the
                            // list, and earlier rows stay visible.
                            if (time == 0) {
                                tvEmptyData.setVisibility(View.VISIBLE);
                            } else {
                                tvEmptyData.setVisibility(View.GONE);
                            }
                        }

                        stopLoad();
                        // Unlocks the list on success; the error path does the same, so the next
                        // gesture is accepted.
                        isOk = true;
                    }
                });
            }

            @Override
            public void error(final String error) {
                GoldsOrderActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The error toast differs depending on whether the device has a network
                        // connection.
                        if (XPushReceiver.hasNetwork(GoldsOrderActivity.this)) {
                            PubUtil.show(GoldsOrderActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(GoldsOrderActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                        stopLoad();
                        isOk = true;
                    }
                });
            }
        });

        String params = "uid=" + uid;
        // With cursor 0, load-more is re-enabled, old rows are cleared and ctime is sent empty;
        // otherwise the cursor value is sent.
        if (time == 0) {
            lvDataWidget.setPullLoadEnable(true);
            dataAdapter.clear();
            params += "&ctime=";
        } else {
            params += "&ctime=" + time;
        }
        // The skey is passed as a separate third argument rather than in the form parameters.
        helper.post(ApiUrl.BASE_URL + "/client/goldorder/list", params,
            "skey=" + skey);
    }

    @Override
    public void onRefresh() {
        // A refresh resets the cursor so that loadData clears the list and starts again from the
        // newest page.
        if (isOk) {
            isOk = false;
            time = 0;
            loadData("refresh");
        }

    }

    @Override
    public void onLoadMore() {
        // Load-more keeps the cursor so that the request continues after the last order already
        // shown.
        if (isOk) {
            isOk = false;
            loadData("more");
        }
    }

    /**
     * Both indicators are stopped because the same callbacks serve refresh and load-more.
     */
    private void stopLoad() {
        lvDataWidget.stopRefresh();
        lvDataWidget.stopLoadMore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng analytics page-resume call is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
