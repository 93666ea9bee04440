/*
 * Shows the signed-in user's complaint list in a pull-to-refresh list that pages by a ctime
 * cursor. Each load posts the user id and the cursor to the complaint list endpoint and parses the
 * reply on the UI thread. It then hands the items to DataHandler with the load flag and the cursor
 * that request used. The cursor and the isOk flag are shared by the refresh and load-more
 * callbacks and the HTTP callbacks, and isOk keeps a second request from starting while one is
 * still pending.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.ComplainItemAdapter;
import com.eltevik.club.client.entity.Complain;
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

public class ComplainListActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView lvDataWidget = null;
    private ImageButton btnReturn;
    private TextView tvEmptyData;

    private ComplainItemAdapter dataAdapter;

    /**
     * True when no request is in flight. onRefresh and onLoadMore set it false and both HTTP
     * callbacks set it back, so every started load must end in one of those callbacks.
     */
    private boolean isOk = true;
    // ctime of the last loaded item, used as the paging cursor (0 = first page)
    private long time = 0;

    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_list);

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
        tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);
        // The adapter starts empty and is filled only through DataHandler after each response.
        dataAdapter = new ComplainItemAdapter(this, new ArrayList<Complain>(0), lvDataWidget);
        lvDataWidget.setAdapter(dataAdapter);

        initListView();
        // The first load runs with the cursor still 0, so loadData treats it as the first page
        // even though the flag is "more".
        loadData("more");
        showStatusBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 200 and isAdd set rebuilds the list from the first page.
        // Resetting time to 0 before loadData makes it send an empty ctime.
        if (requestCode == 200 && data != null) {
            Boolean isAdd = data.getBooleanExtra("isAdd", false);

            if (isAdd) {
                time = 0;
                dataAdapter.clear();
                loadData("more");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initListView() {
        lvDataWidget.setPullRefreshEnable(true);
        lvDataWidget.setPullLoadEnable(true);
        lvDataWidget.setAutoLoadEnable(true);
        lvDataWidget.setXListViewListener(this);
    }

    private void loadData(final String flag) {
        String uid = LoginUtil.getUid(this);
        String skey = LoginUtil.getSkey(this);
        getIntent().getStringExtra("cid");
        String uri = ApiUrl.BASE_URL + "/client/nurse/complain/list";

        String data = "uid=" + uid;

        // Hidden before every request so an earlier empty-state message does not stay up while
        // loading.
        tvEmptyData.setVisibility(View.GONE);

        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                // Both callbacks update views, so their work is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<Complain> complainList = EntityUtil.toComplainList(result);

                        // This runs before time is updated, so DataHandler sees the cursor this
                        // request was sent with, which is 0 for the first page.
                        DataHandler.handle(dataAdapter, lvDataWidget, complainList, ComplainListActivity.this, flag, time);

                        // The cursor moves to the last item's ctime. For example, if that item has
                        // ctime 1500, the next load-more posts ctime=1500. An empty reply shows
                        // the empty message only when it answered the first page.
                        if (complainList.size() > 0) {
                            time = complainList.get(complainList.size() - 1).getCtime();
                        } else {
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
                        // The cursor is left unchanged on error, so a retry asks for the same
                        // page. The toast depends on whether a network connection exists.
                        if (XPushReceiver.hasNetwork(ComplainListActivity.this)) {
                            PubUtil.show(ComplainListActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(ComplainListActivity.this, PubUtil.ERR_NO_NETWORK);
                        }

                        stopLoad();
                        isOk = true;
                    }
                });
            }
        });

        // With cursor 0 the list is cleared, load-more is re-enabled and ctime is sent empty,
        // giving "uid=7&ctime=". Otherwise the body is like "uid=7&ctime=1500".
        if (time == 0) {
            lvDataWidget.setPullLoadEnable(true);
            dataAdapter.clear();
            data += "&ctime=";
        } else {
            data += "&ctime=" + time;
        }

        // The session key is passed as the third argument, separate from the form body.
        httpHelper.post(uri, data, "skey=" + skey);
    }

    @Override
    public void onRefresh() {
        if (isOk) {
            isOk = false;
            // A refresh restarts paging from the first page, and the "refresh" flag tells
            // DataHandler which gesture started it.
            time = 0;
            loadData("refresh");
        }
    }

    @Override
    public void onLoadMore() {
        if (isOk) {
            isOk = false;
            loadData("more");
        }
    }

    /**
     * Both the pull-down and pull-up indicators are stopped, since either gesture may have started
     * the load.
     */
    private void stopLoad() {
        lvDataWidget.stopRefresh();
        lvDataWidget.stopLoadMore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen to the analytics agent; it is paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
