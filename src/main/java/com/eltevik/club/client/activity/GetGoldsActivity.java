/*
 * Shows a screen with an ad carousel and a paged list of Active items that the user pulls down to
 * refresh or pulls up to extend. onCreate wires the buttons, builds the adapter and list, then
 * starts the banner request and the first page request side by side. Paging is keyed by time,
 * which holds the ctime of the last item received. A time of zero means start over, so loadData
 * clears the adapter and sends an empty cursor. isOk is shared by onRefresh, onLoadMore and both
 * loadData callbacks so only one page request runs at a time, and tapping a banner fetches that
 * ad's detail and opens it as HTML.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.ActiveItemAdapter;
import com.eltevik.club.client.base.MoveImageLoader;
import com.eltevik.club.client.entity.Active;
import com.eltevik.club.client.entity.Adver;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取金币首页
 */
public class GetGoldsActivity extends BaseActivity implements XListView.IXListViewListener {

    private ImageButton btnReturn;
    private TextView tvGoldShop;
    private TextView tvExchangeLog;

    private Banner banner;
    /**
     * Ads from the last successful banner load, null until then; banner positions index into this
     * list because the slide images are built from it in the same order.
     */
    private List<Adver> adverList;

    private XListView lvDataWidget = null;
    private ActiveItemAdapter dataAdapter;

    private TextView tvEmptyData;

    /**
     * False while a page request is in flight; onRefresh and onLoadMore ignore gestures until a
     * success or error callback sets it back to true.
     */
    private boolean isOk = true;

    // 分页标记
    private long time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_golds);

        btnReturn = findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);
        tvGoldShop = findViewById(R.id.tv_gold_shop);
        tvGoldShop.setOnClickListener(tvGoldShopLlistener);
        tvExchangeLog = findViewById(R.id.tv_exchange_log);
        tvExchangeLog.setOnClickListener(tvExchangeLogListener);

        lvDataWidget = findViewById(R.id.lv_data_widget);
        tvEmptyData = findViewById(R.id.tv_empty_data);

        // The adapter starts empty; loadData fills it page by page and clears it whenever the
        // cursor is back at zero.
        dataAdapter = new ActiveItemAdapter(this, new ArrayList<Active>(0), lvDataWidget);
        dataAdapter.setActivity(GetGoldsActivity.this);
        lvDataWidget.setAdapter(dataAdapter);

        // 初始化列表组件
        initListView();

        banner = findViewById(R.id.banner);
        // The banner request is independent of the list; if it fails only a message is shown and
        // the carousel stays unset.
        loadAdvers();

        // 加载数据
        isOk = false;
        // isOk is cleared first so a pull gesture during this request cannot start a second one;
        // with time still 0 this "more" call fetches the first page and clears the adapter.
        loadData("more");

        showStatusBar();
    }

    /**
     * 加载轮播广告
     */
    private void loadAdvers(){
        HttpHelper http = new HttpHelper();
        http.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                // View updates are posted with runOnUiThread so they run on the main thread
                // whatever thread HttpHelper calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An error response leaves adverList as it was and only shows a generic
                        // fetch error.
                        if(!ErrUtil.hasError(result)){
                            adverList = EntityUtil.toAdverList(result);

                            // The image list mirrors adverList index by index, e.g. ad 0's image
                            // becomes slide 0, which is what OnBannerClick relies on.
                            List<String> btmList=new ArrayList<>(adverList.size());
                            for(int i=0; i<adverList.size(); i++){
                                btmList.add(adverList.get(i).getImage());
                            }

                            banner.setImages(btmList)
                                    // 图片加载器
                                    .setImageLoader(new MoveImageLoader())
                                    // 监听
                                    .setOnBannerListener(bannerListener)
                                    // 开始轮播
                                    .start();
                        }
                        else{
                            PubUtil.show(GetGoldsActivity.this, PubUtil.ERR_GET_DATA);
                        }
                    }
                });
            }

            @Override
            public void error(String msg) {
                GetGoldsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message depends on connectivity: a data error when a network is
                        // present, a no-network notice otherwise.
                        if(XPushReceiver.hasNetwork(GetGoldsActivity.this)){
                            PubUtil.show(GetGoldsActivity.this, PubUtil.ERR_GET_DATA);
                        }
                        else{
                            PubUtil.show(GetGoldsActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });
            }
        });
        http.get(ApiUrl.BASE_URL + "/client/adver/list/golds-lunbo");
    }

    /**
     * 初始化列表组件
     */
    private void initListView(){
        // Both pull-to-refresh and pull-up loading are on, with auto-loading, and both gestures
        // are routed to this activity's onRefresh and onLoadMore.
        lvDataWidget.setPullRefreshEnable(true);
        lvDataWidget.setPullLoadEnable(true);
        lvDataWidget.setAutoLoadEnable(true);
        lvDataWidget.setXListViewListener(GetGoldsActivity.this);
    }

    /**
     * 扩展ListView，列表加载数据
     * @param flag 刷新标记
     */
    private void loadData(final String flag){
        // Hides the empty hint for the duration of the request; the success callback decides
        // whether to show it again.
        tvEmptyData.setVisibility(View.GONE);

        HttpHelper http = new HttpHelper();
        http.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<Active> list = EntityUtil.toActiveList(result);
                        // time here is still the cursor this request was sent with, because it is
                        // advanced only below.
                        DataHandler.handle(dataAdapter, lvDataWidget, list, GetGoldsActivity.this, flag, time);

                        // 控制空数据提示消息
                        if(list.size() > 0){
                            tvEmptyData.setVisibility(View.GONE);
                            // Advances the cursor to the last row's ctime, e.g. a page ending with
                            // an item of ctime 1500 makes the next load-more post ctime=1500.
                            time = list.get(list.size() - 1).getCtime();
                        }
                        else{
                            // An empty page with time 0 means there is no data at all, so the hint
                            // shows; an empty page after earlier pages only means the end was
                            // reached, so it stays hidden.
                            if(time == 0){
                                tvEmptyData.setVisibility(View.VISIBLE);
                            }
                            else{
                                tvEmptyData.setVisibility(View.GONE);
                            }
                        }

                        // 停止刷新
                        stopLoad();

                        // The guard is released only after the list and cursor are updated, so the
                        // next gesture sees the new cursor.
                        isOk = true;
                    }
                });
            }

            @Override
            public void error(String msg) {
                GetGoldsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(XPushReceiver.hasNetwork(GetGoldsActivity.this)){
                            PubUtil.show(GetGoldsActivity.this, PubUtil.ERR_GET_DATA);
                        }
                        else{
                            PubUtil.show(GetGoldsActivity.this, PubUtil.ERR_NO_NETWORK);
                        }

                        // 停止刷新
                        stopLoad();

                        // A failure releases the guard too, otherwise every later pull would be
                        // ignored; time is left unchanged, so the same page is requested again
                        // next time.
                        isOk = true;
                    }
                });
            }
        });

        // uid and skey come from the stored login; uid goes into the form body and skey is passed
        // to post as a separate argument.
        String uid = LoginUtil.getUid(GetGoldsActivity.this);
        String skey = LoginUtil.getSkey(GetGoldsActivity.this);

        String params = "uid=" + uid;
        // A zero cursor starts from the top: pull-load is re-enabled, old rows are cleared and
        // ctime is sent empty, e.g. uid=7&ctime= for the first page against uid=7&ctime=1500 for a
        // later one.
        if(time == 0){
            lvDataWidget.setPullLoadEnable(true);
            dataAdapter.clear();
            params += "&ctime=";
        }
        else{
            params += "&ctime=" + time;
        }
        http.post(ApiUrl.BASE_URL + "/client/active/golds/list", params, "skey=" + skey);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Refresh resets the cursor to 0, so loadData clears the list and fetches from the start;
        // the gesture is dropped while another load is running.
        if(isOk){
            isOk = false;
            time = 0;
            loadData("refresh");
        }
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Load-more keeps the current cursor, so the next page follows the last row already shown.
        if(isOk){
            isOk = false;
            loadData("more");
        }
    }

    /**
     * 停止加载滑动刷新
     */
    private void stopLoad(){
        // Both indicators are stopped because either gesture may have started the request.
        lvDataWidget.stopRefresh();
        lvDataWidget.stopLoadMore();
    }

    /**
     * 金币商城点击
     */
    private View.OnClickListener tvGoldShopLlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This screen is finished after the shop is started, so it is removed from the back
            // stack.
            GetGoldsActivity.this.startActivity(new Intent(GetGoldsActivity.this, GoldShopActivity.class));
            GetGoldsActivity.this.finish();
        }
    };

    /**
     * 兑换记录点击
     */
    private View.OnClickListener tvExchangeLogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the shop link, this leaves the current screen open beneath the exchange log.
            GetGoldsActivity.this.startActivity(new Intent(GetGoldsActivity.this, GoldsOrderActivity.class));
        }
    };

    /**
     * 轮播图点击
     */
    private OnBannerListener bannerListener = new OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {
            // position indexes adverList, matching the order in which the slide images were added.
            final Adver adver = adverList.get(position);

            HttpHelper http = new HttpHelper();
            // The dialog is created before the request so both callbacks can dismiss it.
            final LoadingDialog dialog = new LoadingDialog(GetGoldsActivity.this);

            http.setCallBack(new HttpCallBack() {
                @Override
                public void success(final String result) {
                    GetGoldsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissed before parsing so the dialog closes whatever the response
                            // holds.
                            dialog.dismiss();

                            try{
                                JSONObject obj = new JSONObject(result);

                                // Only a response whose type is "Adver" is used: its value.detail
                                // string is opened as HTML under the locally held ad title. Any
                                // other type, or a missing key (for which org.json throws
                                // JSONException), shows a fetch error.
                                if("Adver".equals(obj.getString("type"))){
                                    JSONObject value = obj.getJSONObject("value");
                                    if(value != null){
                                        String html = value.getString("detail");
                                        Intent intent = new Intent(GetGoldsActivity.this, HtmlCodeActivity.class);
                                        intent.putExtra("title", adver.getTitle());
                                        intent.putExtra("html", html);
                                        GetGoldsActivity.this.startActivity(intent);
                                    }
                                    else{
                                        PubUtil.show(GetGoldsActivity.this, PubUtil.ERR_GET_DATA);
                                    }
                                }
                                else{
                                    PubUtil.show(GetGoldsActivity.this, PubUtil.ERR_GET_DATA);
                                }
                            }
                            catch (JSONException e){
                                e.printStackTrace();
                                PubUtil.show(GetGoldsActivity.this, PubUtil.ERR_GET_DATA);
                            }
                        }
                    });
                }

                @Override
                public void error(String msg) {
                    GetGoldsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if(XPushReceiver.hasNetwork(GetGoldsActivity.this)){
                                PubUtil.show(GetGoldsActivity.this, PubUtil.ERR_GET_DATA);
                            }
                            else{
                                PubUtil.show(GetGoldsActivity.this, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    });
                }
            });
            // The ad id in the path selects the detail; the loading dialog is shown once the
            // request has been started.
            http.get(ApiUrl.BASE_URL + "/client/adver/info/" + adver.getId());

            // 开启对话框
            dialog.show();
        }
    };

    /**
     * 返回
     */
    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GetGoldsActivity.this.finish();
        }
    };

    @Override
    protected void onResume() {
        // Each resume is paired with the onPause call below so Umeng analytics can track this
        // screen's sessions.
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }
}
