/*
 * Shows a paged list of knowledge items for the "cate" and "area" given in the launching intent,
 * with pull-to-refresh and load-more. `time` is the paging cursor: it holds the ctime of the last
 * item received, and zero means start from the first page. `isOk` blocks new pulls while a request
 * is in flight; it is cleared before each loadData call and set back inside the callback's UI
 * runnable on both success and error. Each response is merged into the adapter by
 * DataHandler.handle, tagged with the flag "refresh" or "more".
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
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeNousActivity extends BaseActivity implements XListView.IXListViewListener {
    private TextView tvTitle;
    private ImageButton btnReturn;
    private XListView lvDataWidget = null;
    private TextView tvEmptyData;

    private KnowledgeItemAdapter dataAdapter;
    /**
     * True only when no request is pending; onRefresh and onLoadMore ignore pulls while it is
     * false.
     */
    private boolean isOk = true;
    /**
     * Ctime of the last loaded item, sent as the ctime parameter; zero before the first page and
     * after a refresh.
     */
    private long time = 0;

    private String cate;
    private String area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_nous);

        cate = this.getIntent().getStringExtra("cate");
        area = this.getIntent().getStringExtra("area");
        String title = this.getIntent().getStringExtra("title");

        tvTitle = (TextView) this.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        btnReturn = (ImageButton) this.findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);
        lvDataWidget = (XListView) this.findViewById(R.id.lv_data_widget);
        tvEmptyData = (TextView) this.findViewById(R.id.tv_empty);

        dataAdapter = new KnowledgeItemAdapter(this, new ArrayList<Knowledge>(0), lvDataWidget);
        lvDataWidget.setAdapter(dataAdapter);

        initListView();

        // Cleared before the first load so that pulls made before the first response are ignored.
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

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cursor passed to DataHandler is still the value the request was made
                        // with, because `time` is only updated afterwards.
                        List<Knowledge> datas = EntityUtil.toKnowledgeList(result);
                        DataHandler.handle(dataAdapter, lvDataWidget, datas, KnowledgeNousActivity.this, flag, time);
                        // Example: a page whose last item has ctime 1500 sets time to 1500, so the
                        // next load-more posts ctime=1500.
                        if (datas.size() > 0) {
                            time = datas.get(datas.size() - 1).getCtime();
                            tvEmptyData.setVisibility(View.GONE);
                        } else if (time == 0) {
                            tvEmptyData.setVisibility(View.VISIBLE);
                        } else {
                            tvEmptyData.setVisibility(View.GONE);
                        }
                        // Both indicators are stopped because either a refresh or a load-more
                        // could have started this request.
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
                        // The error message depends on whether a network is available.
                        if (XPushReceiver.hasNetwork(KnowledgeNousActivity.this)) {
                            PubUtil.show(KnowledgeNousActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(KnowledgeNousActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                        stopLoad();
                        isOk = true;
                    }
                });
            }
        });
        // A zero cursor means a fresh start, so load-more is enabled again and the adapter is
        // emptied before the request goes out.
        if (time == 0) {
            lvDataWidget.setPullLoadEnable(true);
            dataAdapter.clear();
        }
        // For example, area a, cate b and time 0 give "area=a&cate=b&days=0&ctime=", with an empty
        // ctime meaning the first page.
        String params = "area="+area+"&cate="+cate+"&days=0&ctime=";
        if (time != 0) {
            params += time;
        }
        helper.post(ApiUrl.BASE_URL + "/client/knowledge/list", params);
    }

    @Override
    public void onRefresh() {
        if (isOk) {
            isOk = false;
            // The cursor is reset so that loadData clears the list and fetches from the first
            // page.
            time = 0;
            loadData("refresh");
        }
    }

    @Override
    public void onLoadMore() {
        if (isOk) {
            isOk = false;
            // The cursor is left unchanged, so the next page continues after the last item shown.
            loadData("more");
        }
    }

    private void stopLoad() {
        lvDataWidget.stopRefresh();
        lvDataWidget.stopLoadMore();
    }

    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call for analytics session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
