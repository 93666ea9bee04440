/*
 * Shows the logged-in user's nurse list one page at a time, fetched by POST with a ctime cursor.
 * onCreate builds the list and asks for the first page. Refresh, load-more and a return with isAdd
 * set all go through loadData, whose callbacks pass the parsed Nurse list to DataHandler on the UI
 * thread. The time and isOk fields are shared by the list gestures and the network callbacks, so a
 * new gesture-driven load starts only after the previous one has answered.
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
import com.eltevik.club.client.adapter.NurseItemAdapter;
import com.eltevik.club.client.entity.Nurse;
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

public class MumBabyNurseActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView lvDataWidget = null;
    private NurseItemAdapter dataAdapter;
    /**
     * Cleared by onRefresh and onLoadMore and set back by both network callbacks, so overlapping
     * pulls are ignored.
     */
    private boolean isOk = true;
    /**
     * ctime of the last nurse received, or 0 to ask for the first page.
     */
    private long time = 0;
    private TextView tvEmptyData;
    private Button btnCreate;

    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lvDataWidget.autoRefresh();
        }
    };
    private ImageButton btnReturn;
    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mum_baby_nurse);

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
        tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);

        // The adapter starts empty and is filled through DataHandler once the first page arrives.
        dataAdapter = new NurseItemAdapter(this, new ArrayList<Nurse>(0), lvDataWidget);
        lvDataWidget.setAdapter(dataAdapter);

        initListView();
        loadData("more");
        showStatusBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // A code-200 result with isAdd=true restarts the list: the cursor is reset, the rows are
        // cleared and the first page is fetched. A missing intent or a false extra leaves the list
        // unchanged.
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

    /**
     * The empty text is hidden before each request and shown again only if the first page comes
     * back empty.
     */
    private void loadData(final String flag) {
        final String uid = LoginUtil.getUid(this);
        final String skey = LoginUtil.getSkey(this);
        tvEmptyData.setVisibility(View.GONE);
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                // Results are applied on the UI thread because they change views and the fields
                // the list gestures read.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<Nurse> datas = EntityUtil.toNurseList(result);
                        DataHandler.handle(dataAdapter, lvDataWidget, datas, MumBabyNurseActivity.this, flag, time);
                        // The cursor moves to the last nurse's ctime: if that is 1500, the next
                        // body is "ctime=1500". An empty page shows the empty text only while time
                        // is still 0.
                        if (datas.size() > 0) {
                            time = datas.get(datas.size() - 1).getCtime();
                        } else if (time == 0) {
                            tvEmptyData.setVisibility(View.VISIBLE);
                        } else {
                            tvEmptyData.setVisibility(View.GONE);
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
                        if (XPushReceiver.hasNetwork(MumBabyNurseActivity.this)) {
                            PubUtil.show(MumBabyNurseActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(MumBabyNurseActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                        stopLoad();
                        isOk = true;
                    }
                });
            }
        });
        String params;
        // For a first page the ctime value is left empty, the adapter is cleared and load-more is
        // switched back on. The uid goes in the path, and skey is passed separately from the body.
        if (time == 0) {
            lvDataWidget.setPullLoadEnable(true);
            dataAdapter.clear();
            params = "ctime=";
        } else {
            params = "ctime=" + time;
        }
        helper.post(ApiUrl.BASE_URL + "/client/nurse/list/" + uid, params, "skey=" + skey);
    }

    @Override
    public void onRefresh() {
        // Refresh resets the cursor and reloads from the first page.
        if (isOk) {
            isOk = false;
            time = 0;
            loadData("refresh");
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more keeps the cursor and continues after the last entry received.
        if (isOk) {
            isOk = false;
            loadData("more");
        }
    }

    private void stopLoad() {
        lvDataWidget.stopRefresh();
        lvDataWidget.stopLoadMore();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
