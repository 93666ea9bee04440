/*
 * Shows the signed-in user's addresses as a paged list. When opened with the "from" extra set to
 * "order", it hands the tapped address back to the caller. Each page is fetched by loadData with
 * an HTTP GET, and the shared field time holds the ctime of the last row received as the cursor
 * for the next page. isOk keeps pull-to-refresh and load-more from starting a second request
 * before the first answers. Results are applied on the UI thread, and returning from the add
 * screen with isAdd set resets the cursor and reloads from the first page.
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
import com.eltevik.club.client.adapter.AddressItemAdapter;
import com.eltevik.club.client.callback.IAddressCallBack;
import com.eltevik.club.client.entity.Address;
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
 * 地址页面
 */
public class AddressActivity extends BaseActivity implements XListView.IXListViewListener{

    private ImageButton btnReturn;
    private Button btnCreate;
    private XListView lvDataWidget = null;
    private TextView tvEmptyData;

    private AddressItemAdapter dataAdapter;
    /**
     * True when no list request started from the pull listeners is pending; both HTTP callbacks
     * set it back, so a later pull is accepted again.
     */
    private boolean isOk = true;
    /**
     * Paging cursor: 0 means start from the first page, otherwise it is the ctime of the last
     * address shown and is appended to the list URL.
     */
    private long time = 0;
    /**
     * Read once in onCreate; only the value "order" changes what tapping an item does.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        from = getIntent().getStringExtra("from");

        //导航栏
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        //列表
        lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);

        //无数据提示
        tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);

        //新增
        btnCreate = (Button) findViewById(R.id.btn_create);
        btnCreate.setOnClickListener(btnCreateListener);

        //数据列表
        dataAdapter = new AddressItemAdapter(this, new ArrayList<Address>(0), lvDataWidget);
        dataAdapter.setActivity(this);
        // Item taps arrive through itemClickCallBack below rather than through the list view's own
        // click listener.
        dataAdapter.setCallBack(itemClickCallBack);
        lvDataWidget.setAdapter(dataAdapter);

        initListView();
        // time is still 0 here, so this takes the first-page branch of loadData even though the
        // flag is "more".
        loadData("more");

        //设置状态栏
        showStatusBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the request code used when the create button opens the add screen; the result
        // code is not checked, only the isAdd extra.
        if(requestCode == 200 && data != null){
            Boolean isAdd = data.getBooleanExtra("isAdd", false);
            if(isAdd){
                // Resetting the cursor and clearing the adapter makes the reload start from the
                // first page, so the new address shows up in a fresh list rather than being
                // appended.
                time = 0;
                dataAdapter.clear();
                loadData("more");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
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

        // Hidden before each request; the success path decides whether to show it again.
        tvEmptyData.setVisibility(View.GONE);

        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                // Views are touched only from the UI thread, so the callback's work is posted
                // there with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //转换数据
                        List<Address> datas = EntityUtil.toAddressList(result);
                        //设置列表数据
                        DataHandler.handle(dataAdapter, lvDataWidget, datas, AddressActivity.this, flag, time);

                        //如果数据大于0，那么最后一条的ctime肯定存在，放心用
                        if (datas.size() > 0) {
                            // DataHandler above still received the cursor this request used, since
                            // time moves only after that call; e.g. a page ending with ctime 1500
                            // makes the next load request .../list/{uid}/1500.
                            time = datas.get(datas.size() - 1).getCtime();
                        } else {
                            // An empty page with time 0 means the user has no addresses at all; an
                            // empty page after earlier pages only means the end was reached, so
                            // the hint stays hidden.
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
                        // The message depends on whether a network is present; time is left
                        // unchanged, so the next pull retries the same page.
                        if(XPushReceiver.hasNetwork(AddressActivity.this)){
                            PubUtil.show(AddressActivity.this, PubUtil.ERR_GET_DATA);
                        }else{
                            PubUtil.show(AddressActivity.this, PubUtil.ERR_NO_NETWORK);
                        }

                        stopLoad();
                        isOk = true;
                    }
                });
            }
        });

        // First page: load-more is switched back on and the old rows are cleared before the
        // request goes out, so a refresh replaces the list instead of appending to it.
        if (time == 0) {
            //如果是第一次加载，那么默认肯定是允许上拉的
            lvDataWidget.setPullLoadEnable(true);
            //将已经添加的数据全清了
            dataAdapter.clear();
            helper.get(ApiUrl.BASE_URL + "/client/address/list/" + uid, "skey=" + skey);
        }else{
            // Later pages pass the cursor as an extra path segment.
            helper.get(ApiUrl.BASE_URL + "/client/address/list/" + uid + "/" + time, "skey=" + skey);
        }
    }
    @Override
    public void onRefresh() {
        // Ignored while a request is pending, so repeated pulls do not send overlapping requests
        // or move the cursor twice.
        if(isOk){
            isOk = false;
            // Zeroing time sends loadData down its first-page branch, which clears the current
            // rows.
            time = 0;
            loadData("refresh");
        }
    }

    @Override
    public void onLoadMore() {
        if(isOk){
            isOk = false;
            // time is kept, so this fetches the page after the last address shown.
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

    private View.OnClickListener btnCreateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without login the login prompt is shown instead of the add screen.
            if(PubUtil.isLogin(AddressActivity.this)){
                Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                // Request code 200 is what onActivityResult checks for.
                startActivityForResult(intent, 200);
            }else{
                LoginUtil.showLogin(AddressActivity.this);
            }
        }
    };

    /**
     * 地址列表项的单击事件
     */
    private IAddressCallBack itemClickCallBack = new IAddressCallBack() {
        @Override
        public void onItemClick(String flag, Address address) {
            if (flag == "item") {
                if("order".equals(from)){
                    //回传地址给订单页面
                    Intent intent = new Intent();
                    intent.putExtra("aid", address.getId());
                    intent.putExtra("name", address.getName());
                    intent.putExtra("phone", address.getPhone());
                    // Area and detail are joined with no separator into one text.
                    intent.putExtra("detail", address.getArea() + address.getDetail());

                    // The caller gets result code 400 with these extras; a different flag, or any
                    // from other than "order", leaves the tap without effect.
                    setResult(400, intent);

                    finish();
                }

            }

        }
    };
}
