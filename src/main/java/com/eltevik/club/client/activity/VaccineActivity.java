/*
 * Shows the full vaccine list from a single GET with no paging. Pull-to-refresh reloads the whole
 * list, load-more is disabled and onLoadMore does nothing. The adapter is cleared before each
 * request, and `time` only records the last item's ctime so an empty first load can be told apart
 * from a later one. `isOk` blocks overlapping refreshes until a callback resets it.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.VaccineItemAdapter;
import com.eltevik.club.client.entity.Vaccine;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 疫苗列表页面
 */

public class VaccineActivity extends BaseActivity implements XListView.IXListViewListener {

    private ImageButton btnReturn;

    private TextView tvEmptyData;
    private XListView lvDataWidget = null;

    private VaccineItemAdapter dataAdapter;

    /**
     * True when no request is running; onRefresh does nothing while it is false.
     */
    private boolean isOk = true;
    /**
     * ctime of the last vaccine received. It is not sent to the server; it is passed to
     * DataHandler and used to decide whether the empty hint is shown.
     */
    private long time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine);

        lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
        tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);
        dataAdapter = new VaccineItemAdapter(this, new ArrayList<Vaccine>(0), lvDataWidget);

        lvDataWidget.setAdapter(dataAdapter);
        // Hands this activity to the adapter along with the context given in the constructor.
        dataAdapter.setActivity(VaccineActivity.this);
        initListView();

        // The first load runs with time 0, so an empty reply shows the empty hint.
        loadData("more");

        this.showStatusBar();
    }

    // 初始化 ListView
    private void initListView() {
        lvDataWidget.setPullRefreshEnable(true);
        // Load-more is switched off because the whole list comes back from one request.
        lvDataWidget.setPullLoadEnable(false);
        lvDataWidget.setAutoLoadEnable(false);
        lvDataWidget.setXListViewListener(this);
    }

    // 加载数据
    private void loadData(final String flag) {

        // Removes the old rows before the request, so they are not kept after a reload and the
        // list stays empty until the reply arrives.
        dataAdapter.clear();

        tvEmptyData.setVisibility(View.GONE);

        HttpHelper http = new HttpHelper();
        http.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        List<Vaccine> datas = EntityUtil.toVaccineList(result);

                        // The cursor passed here is its value before this reply updates it.
                        DataHandler.handle(dataAdapter, lvDataWidget, datas, VaccineActivity.this, flag, time);

                        if(datas.size() > 0) {
                            time = datas.get(datas.size() - 1).getCtime();
                        } else {
                            // An empty reply with time 0 means there are no vaccines at all, so
                            // the hint is shown.
                            if (time == 0) {
                                tvEmptyData.setVisibility(View.VISIBLE);
                            } else {
                                tvEmptyData.setVisibility(View.GONE);
                            }
                        }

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
                        if (XPushReceiver.hasNetwork(VaccineActivity.this)) {
                            PubUtil.show(VaccineActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(VaccineActivity.this, PubUtil.ERR_NO_NETWORK);
                        }

                        // Both indicators stop and isOk is restored so a later pull can retry.
                        stopLoad();
                        isOk = true;
                    }
                });
            }
        });

        String url = ApiUrl.BASE_URL + "/client/vaccine/list";
        String body = "";

        // The second argument, which the wallet request uses for the skey header, is empty here.
        http.get(url, body);
    }

    // ListView 刷新
    @Override
    public void onRefresh() {
        if(isOk) {
            isOk = false;
            // Clears the cursor so an empty reply to this refresh shows the empty hint again.
            time = 0;
            loadData("refresh");
        }
    }

    // ListView 加载更多
    @Override
    public void onLoadMore() {

    }

    // 停止加载
    private void stopLoad() {
        lvDataWidget.stopRefresh();
        lvDataWidget.stopLoadMore();
    }

    // 返回按钮监听
    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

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
