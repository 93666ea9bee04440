/*
 * Lists the doctors tied to the cid passed in the intent, page by page, and opens the question
 * screen for that cid and cname. loadData posts cid plus a ctime cursor, and the field time holds
 * the ctime of the last doctor received. isOk keeps a refresh or load-more from starting while a
 * request is pending. Responses are applied on the UI thread, and a refresh sets time to 0 so the
 * list is cleared and refetched from the first page.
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
import com.eltevik.club.client.adapter.DoctorItemAdapter;
import com.eltevik.club.client.entity.Doctor;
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

public class AdviceActivity extends BaseActivity implements XListView.IXListViewListener {

    private ImageButton btnReturn;
    private Button btnAskCluber;

    private XListView lvDataWidget = null;
    private TextView tvEmptyData;
    /**
     * Both extras are read once in onCreate: cid for every list request, and both for the ask
     * screen.
     */
    private String cid;
    private String cname;

    private DoctorItemAdapter dataAdapter;
    /**
     * True when no list request is pending; the success and error callbacks both set it back.
     */
    private boolean isOk = true;
    /**
     * 0 means first page; otherwise it is the ctime of the last doctor shown, sent as the ctime
     * parameter.
     */
    private long time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);

        cid = getIntent().getStringExtra("cid");
        cname = getIntent().getStringExtra("cname");

        //导航栏
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        //提交问题
        btnAskCluber = (Button) findViewById(R.id.btn_ask_cluber);
        btnAskCluber.setOnClickListener(btnAskCluberListener);

        //列表
        lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);

        //无数据提示
        tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);

        //数据列表
        dataAdapter = new DoctorItemAdapter(this, new ArrayList<Doctor>(0), lvDataWidget);
        lvDataWidget.setAdapter(dataAdapter);

        initListView();
        // The first load uses the "more" flag with time still 0, so it behaves as a first page
        // load. It closes the guard as a pull does, so a pull meanwhile is ignored.
        isOk = false;
        loadData("more");

        //设置状态栏
        showStatusBar();
    }

    /**
     * 初始化列表
     */
    private void initListView(){
        //默认允许下拉
        lvDataWidget.setPullRefreshEnable(true);
        //默认允许上拉
        lvDataWidget.setPullLoadEnable(true);
        //启用自动加载
        lvDataWidget.setAutoLoadEnable(true);
        //设置回调
        lvDataWidget.setXListViewListener(this);
    }

    /**
     * 加载数据
     */
    private void loadData(final String flag){
        String uid = LoginUtil.getUid(this);
        String skey = LoginUtil.getSkey(this);

        // Hidden before each request; only an empty first page shows it again.
        tvEmptyData.setVisibility(View.GONE);

        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                // View and field updates are posted to the UI thread with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //转换数据
                        List<Doctor> datas = EntityUtil.toDoctorList(result);
                        //设置列表数据
                        DataHandler.handle(dataAdapter, lvDataWidget, datas, AdviceActivity.this, flag, time);

                        //如果数据大于0，那么最后一条的ctime肯定存在，放心用
                        if (datas.size() > 0) {
                            // DataHandler received the cursor this request used, since time moves
                            // only after that call; e.g. a page ending at ctime 1500 makes the
                            // next request send ctime=1500.
                            time = datas.get(datas.size() - 1).getCtime();
                        } else {
                            // An empty first page means there are no doctors; an empty later page
                            // just ends paging, so the hint stays hidden.
                            if (time == 0) {
                                //time等于0代表刚打开页面，数据为0时显示无数据提示
                                tvEmptyData.setVisibility(View.VISIBLE);
                            }else{
                                tvEmptyData.setVisibility(View.GONE);
                            }
                        }

                        //暂停下拉刷新组件
                        stopLoad();
                        //设置已经返回了结果
                        isOk = true;
                    }
                });
            }

            @Override
            public void error(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message depends on network presence; time is unchanged, so the next
                        // pull asks for the same page.
                        if(XPushReceiver.hasNetwork(AdviceActivity.this)){
                            PubUtil.show(AdviceActivity.this, PubUtil.ERR_GET_DATA);
                        }else{
                            PubUtil.show(AdviceActivity.this, PubUtil.ERR_NO_NETWORK);
                        }

                        stopLoad();
                        isOk = true;
                    }
                });
            }
        });
        // The body is form-style text; e.g. cid 7 gives "cid=7&ctime=" on the first page and
        // "cid=7&ctime=1500" on a later one.
        String params = "cid=" + cid;
        // First page: load-more is enabled again and old rows are cleared before sending, so a
        // refresh replaces the list.
        if (time == 0) {
            //如果是第一次加载，那么默认肯定是允许上拉的
            lvDataWidget.setPullLoadEnable(true);
            //将已经添加的数据全清了
            dataAdapter.clear();

            // On the first page ctime is sent empty rather than as 0.
            params += "&ctime=";
        }else{
            params += "&ctime=" + time;
        }

        // Unlike the address list, this one uses POST with cid and cursor in the body, while skey
        // is passed apart from the body.
        helper.post(ApiUrl.BASE_URL + "/client/cluber/doctor/list", params, "skey=" + skey);
    }

    @Override
    public void onRefresh() {
        // Pulls are ignored while a request is pending, which stops overlapping requests from
        // moving the cursor twice.
        if(isOk){
            isOk = false;
            // Zeroing time sends loadData down its first-page branch.
            time = 0;
            loadData("refresh");
        }
    }

    @Override
    public void onLoadMore() {
        if(isOk){
            isOk = false;
            // time is kept, so the page after the last doctor shown is fetched.
            loadData("more");
        }
    }

    /**
     * 关闭刷新组件的加载
     */
    private void stopLoad(){
        lvDataWidget.stopRefresh();
        lvDataWidget.stopLoadMore();
    }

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

    /**
     *  导航栏返回按钮单击事件
     */
    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener btnAskCluberListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The ask screen gets the same cid and cname; no result is awaited, so the list is not
            // reloaded on return.
            Intent intent = new Intent(AdviceActivity.this, AskCluberActivity.class);
            intent.putExtra("cid", cid);
            intent.putExtra("cname", cname);
            startActivity(intent);
        }
    };
}
