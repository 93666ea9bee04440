/*
 * Lists knowledge items for the "area" and "cate" extras in a pull-to-refresh, auto-loading
 * XListView, paged by a day number. days is the value sent in the next request, while min and max
 * record the days of the first and last items now in the adapter. Loading more asks for max plus
 * one, pulling to refresh asks for min minus three or restarts from day 1, and each reply is
 * passed to BeforeDataHandler with a "more" or "refresh" flag. isOk blocks a new request until the
 * current one ends in either callback.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.KnowledgeItemAdapter;
import com.eltevik.club.client.entity.Knowledge;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.BeforeDataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 常识列表
 */
public class KnowledgeListActivity extends BaseActivity implements XListView.IXListViewListener {

    private String area;
    private String cate;
    private TextView tvTitle;
    private ImageButton btnReturn;
    private XListView lvDataWidget = null;
    private TextView tvEmptyData;
    private KnowledgeItemAdapter dataAdapter;
    /**
     * True when no request is running; cleared before each request and set again in both the
     * success and error callbacks.
     */
    private boolean isOk = true;
    /**
     * Day value sent with the next request.
     */
    private int days = 0;
    /**
     * min and max hold the days of the first and last adapter items after a successful load; both
     * start at the starting day.
     */
    private int min = 0;
    private int max = 0;
    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_list);

        cate = getIntent().getStringExtra("cate");
        area = getIntent().getStringExtra("area");

        days = getIntent().getIntExtra("days", 0);
        // A missing or non-positive "days" extra starts at day 1, for example 0 becomes 1 while 5
        // stays 5.
        days = days > 0 ? days : 1;
        min = days;
        max = days;

        String title = getIntent().getStringExtra("title");
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
        tvEmptyData = (TextView) findViewById(R.id.tv_empty);
        dataAdapter = new KnowledgeItemAdapter(KnowledgeListActivity.this, new ArrayList<Knowledge>(0), lvDataWidget);
        lvDataWidget.setAdapter(dataAdapter);

        initListView();

        // The first load counts as running, so refresh and load-more wait until it ends.
        isOk = false;
        loadData("more");

        showStatusBar();
    }

    private void initListView() {
        lvDataWidget.setPullRefreshEnable(true);
        lvDataWidget.setPullLoadEnable(true);
        lvDataWidget.setAutoLoadEnable(true);
        lvDataWidget.setXListViewListener(this);
    }

    private void loadData(final String flag) {
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                KnowledgeListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<Knowledge> datas = EntityUtil.toKnowledgeList(result);
                        BeforeDataHandler.handle(dataAdapter, lvDataWidget, datas,
                                KnowledgeListActivity.this, flag, days, -1);
                        if (datas.size() > 0) {
                            tvEmptyData.setVisibility(View.GONE);
                            // Next day after the last returned item, for example a last item on
                            // day 7 sets days to 8.
                            days = datas.get(datas.size() - 1).getDays() + 1;
                        } else if (dataAdapter.getCount() == 0) {
                            tvEmptyData.setVisibility(View.VISIBLE);
                        } else {
                            tvEmptyData.setVisibility(View.GONE);
                        }
                        List<Knowledge> all = dataAdapter.getDatas();
                        // min and max are read from the adapter's first and last items, so they
                        // cover everything shown, not only this reply.
                        if (all != null && all.size() > 0) {
                            min = all.get(0).getDays();
                            max = all.get(all.size() - 1).getDays();
                        }
                        stopLoad();
                        isOk = true;
                    }
                });
            }

            @Override
            public void error(String error) {
                KnowledgeListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (XPushReceiver.hasNetwork(KnowledgeListActivity.this)) {
                            PubUtil.show(KnowledgeListActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(KnowledgeListActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                        stopLoad();
                        isOk = true;
                    }
                });
            }
        });
        if (days == 0) {
            lvDataWidget.setPullLoadEnable(true);
            dataAdapter.clear();
        }
        // area, cate and days are sent as form parameters in a POST.
        String params = "area=" + area + "&cate=" + cate + "&days=" + days;
        helper.post(ApiUrl.BASE_URL + "/client/knowledge/list", params);
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is still running.
        if (isOk) {
            isOk = false;
            // At day 1 there is nothing earlier, so pull-to-refresh is switched off and the
            // indicator stopped without a request.
            if (min == 1) {
                isOk = true;
                lvDataWidget.setPullRefreshEnable(false);
                stopLoad();
            } else {
                // Worked example: min 3 clears the list and requests day 1; min 10 requests day 7
                // and keeps the current items.
                if (min <= 3) {
                    dataAdapter.clear();
                    days = 1;
                } else {
                    days = min - 3;
                }
                loadData("refresh");
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (isOk) {
            isOk = false;
            // Asks for the day after the last one shown, for example max 12 requests day 13.
            days = max + 1;
            loadData("more");
        }
    }

    /**
     * Stops both the refresh and load-more indicators, whichever one was active.
     */
    private void stopLoad() {
        lvDataWidget.stopRefresh();
        lvDataWidget.stopLoadMore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
