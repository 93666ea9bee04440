/*
 * Shows the gold shop: an ad carousel, the user's gold balance and a paged list of goods that
 * grows on pull-up and resets on pull-down. onCreate starts three independent requests: banner
 * ads, the wallet balance and the first goods page. Goods paging uses time as a ctime cursor,
 * where zero means a fresh start that clears the adapter, and isOk lets only one page request run
 * at a time. Tapping a good opens its detail screen for a result under request code 200, and
 * onActivityResult reloads the balance when that screen reports success. Banner taps fetch the
 * ad's detail and open it as HTML.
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
import com.eltevik.club.client.adapter.GoodItemAdapter;
import com.eltevik.club.client.base.MoveImageLoader;
import com.eltevik.club.client.entity.Adver;
import com.eltevik.club.client.entity.Good;
import com.eltevik.club.client.entity.Wallet;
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
 * 金币商城
 */
public class GoldShopActivity extends BaseActivity implements XListView.IXListViewListener {

    private ImageButton btnReturn;
    private TextView tvGolds;
    private TextView tvGetGolds;
    private TextView tvExchangeLog;

    private Banner banner;
    /**
     * Ads from the last successful banner load, null until then; a banner position is used
     * directly as an index into this list.
     */
    private List<Adver> adverList;

    private XListView lvDataWidget = null;
    private GoodItemAdapter dataAdapter;

    private TextView tvEmptyData;

    /**
     * False while a goods page request is in flight; the pull gestures are ignored until a
     * callback sets it back to true.
     */
    private boolean isOk = true;

    // 分页标记
    private long time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_shop);

        btnReturn = findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);
        tvGolds = findViewById(R.id.tv_golds);
        tvGolds.setOnClickListener(tvGoldsLlistener);
        tvGetGolds = findViewById(R.id.tv_get_golds);
        tvGetGolds.setOnClickListener(tvGetGoldsLlistener);
        tvExchangeLog = findViewById(R.id.tv_exchange_log);
        tvExchangeLog.setOnClickListener(tvExchangeLogListener);

        lvDataWidget = findViewById(R.id.lv_data_widget);
        tvEmptyData = findViewById(R.id.tv_empty_data);

        // The adapter gets one listener for the left item of a row and another for the right; both
        // open the detail screen for the Good tagged on that side.
        dataAdapter = new GoodItemAdapter(this, new ArrayList<Good>(0), lvDataWidget);
        dataAdapter.setLeftClickListener(leftClickListener);
        dataAdapter.setRightClickListener(rightClickListener);
        lvDataWidget.setAdapter(dataAdapter);

        // 初始化列表组件
        initListView();

        // 生成图片轮播相关对象
        banner = findViewById(R.id.banner);
        // 圆点指示器
        banner.setBannerStyle(1);
        // 指示器位置
        banner.setIndicatorGravity(6);

        // 加载轮播广告
        loadAdvers();

        // 加载用户金币
        loadGolds();

        // 加载数据
        isOk = false;
        // isOk is cleared before the first request so a gesture cannot overlap it; time is still
        // 0, so this call loads the first page.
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
                // View updates are posted to the main thread because the callback thread is
                // decided by HttpHelper.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!ErrUtil.hasError(result)){
                            adverList = EntityUtil.toAdverList(result);

                            // Slide images are collected in adverList order, so slide i always
                            // refers to adverList entry i.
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
                            PubUtil.show(GoldShopActivity.this, PubUtil.ERR_GET_DATA);
                        }
                    }
                });
            }

            @Override
            public void error(String msg) {
                GoldShopActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Connectivity picks the message: a data error when a network is present,
                        // a no-network notice otherwise.
                        if(XPushReceiver.hasNetwork(GoldShopActivity.this)){
                            PubUtil.show(GoldShopActivity.this, PubUtil.ERR_GET_DATA);
                        }
                        else{
                            PubUtil.show(GoldShopActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });
            }
        });
        // Public ad list, requested without any login parameters.
        http.get(ApiUrl.BASE_URL + "/client/adver/list/goods-lunbo");
    }

    /**
     * 加载用户金币
     */
    private void loadGolds(){
        // Called from onCreate and again from onActivityResult, so the balance on screen can be
        // refreshed after a detail screen reports success.
        HttpHelper http = new HttpHelper();
        http.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A valid response replaces the balance text; an error response keeps the
                        // old text and shows a fetch error.
                        if(!ErrUtil.hasError(result)){
                            Wallet wallet = EntityUtil.toWallet(result);
                            // Concatenating with an empty string turns the gold value into the
                            // text shown.
                            tvGolds.setText("" + wallet.getGold());
                        }
                        else{
                            PubUtil.show(GoldShopActivity.this, PubUtil.ERR_GET_DATA);
                        }
                    }
                });
            }

            @Override
            public void error(String msg) {
                GoldShopActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(XPushReceiver.hasNetwork(GoldShopActivity.this)){
                            PubUtil.show(GoldShopActivity.this, PubUtil.ERR_GET_DATA);
                        }
                        else{
                            PubUtil.show(GoldShopActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });
            }
        });
        // The wallet is read per user: uid goes into the path and skey is passed to get as a
        // separate argument.
        String uid = LoginUtil.getUid(GoldShopActivity.this);
        String skey = LoginUtil.getSkey(GoldShopActivity.this);
        http.get(ApiUrl.BASE_URL + "/client/user/wallet/" + uid, "skey=" + skey);
    }

    /**
     * 初始化列表组件
     */
    private void initListView(){
        lvDataWidget.setPullRefreshEnable(true);
        lvDataWidget.setPullLoadEnable(true);
        lvDataWidget.setAutoLoadEnable(true);
        lvDataWidget.setXListViewListener(GoldShopActivity.this);
    }

    /**
     * 扩展ListView，列表加载数据
     * @param flag 刷新标记
     */
    private void loadData(final String flag){
        // Hiding the hint here is what keeps it hidden after a non-empty page, because the success
        // branch for rows does not touch it.
        tvEmptyData.setVisibility(View.GONE);

        HttpHelper http = new HttpHelper();
        http.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<Good> list = EntityUtil.toGoodList(result);
                        // time is still the cursor this request used; it is advanced only after
                        // the handler has run.
                        DataHandler.handle(dataAdapter, lvDataWidget, list, GoldShopActivity.this, flag, time);

                        // 控制空数据提示消息
                        if(list.size() > 0){
                            // Moves the cursor to the last good's ctime, e.g. a page ending at
                            // ctime 1500 makes the next load-more send ctime=1500.
                            time = list.get(list.size() - 1).getCtime();
                        }
                        else{
                            // With time 0 an empty page means the shop has no goods, so the hint
                            // shows; after earlier pages it just marks the end and stays hidden.
                            if(time == 0){
                                tvEmptyData.setVisibility(View.VISIBLE);
                            }
                            else{
                                tvEmptyData.setVisibility(View.GONE);
                            }
                        }

                        // 停止刷新
                        stopLoad();

                        // Re-arms the gesture handlers only after the rows and cursor are updated.
                        isOk = true;
                    }
                });
            }

            @Override
            public void error(String msg) {
                GoldShopActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(XPushReceiver.hasNetwork(GoldShopActivity.this)){
                            PubUtil.show(GoldShopActivity.this, PubUtil.ERR_GET_DATA);
                        }
                        else{
                            PubUtil.show(GoldShopActivity.this, PubUtil.ERR_NO_NETWORK);
                        }

                        // 停止刷新
                        stopLoad();

                        // A failure also releases the guard, otherwise every later pull would be
                        // ignored; the cursor stays put, so the same page is retried.
                        isOk = true;
                    }
                });
            }
        });

        // The goods request carries only the cursor, with no uid or skey, e.g. "ctime=" for the
        // first page and "ctime=1500" for the page after a row with ctime 1500.
        String params = "";
        // A zero cursor re-enables pull-load and clears the old rows before the first page is
        // requested.
        if(time == 0){
            lvDataWidget.setPullLoadEnable(true);
            dataAdapter.clear();
            params += "ctime=";
        }
        else{
            params += "ctime=" + time;
        }
        http.post(ApiUrl.BASE_URL + "/client/goods/list", params);
    }

    /**
     * 更新数据
     * @param requestCode 请求码，标识从哪个请求跳转回来
     * @param resultCode 结果码，标识是返回结果还是其他结果
     * @param data 返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the request code used when a good is opened from either side of a row. The
        // balance is reloaded only when the returned intent has a boolean extra named result set
        // to true; resultCode is not checked, and a null intent skips the reload.
        if(requestCode == 200){
            if(data != null && data.getBooleanExtra("result", false)){
                loadGolds();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Refresh resets the cursor to 0, so loadData clears the list and starts from the top; the
        // gesture is dropped while a load is running.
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
        // Load-more keeps the cursor, so the request continues after the last good shown.
        if(isOk){
            isOk = false;
            loadData("more");
        }
    }

    /**
     * 停止加载滑动刷新
     */
    private void stopLoad(){
        // Both indicators are stopped since either gesture may have started the request.
        lvDataWidget.stopRefresh();
        lvDataWidget.stopLoadMore();
    }

    /**
     * 我的金币点击
     */
    private View.OnClickListener tvGoldsLlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The balance text doubles as a link to the user's gold screen.
            GoldShopActivity.this.startActivity(new Intent(GoldShopActivity.this, UserGoldActivity.class));
        }
    };

    /**
     * 领取金币点击
     */
    private View.OnClickListener tvGetGoldsLlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The shop stays open beneath the earn-gold screen.
            GoldShopActivity.this.startActivity(new Intent(GoldShopActivity.this, GetGoldsActivity.class));
        }
    };

    /**
     * 兑换记录点击
     */
    private View.OnClickListener tvExchangeLogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GoldShopActivity.this.startActivity(new Intent(GoldShopActivity.this, GoldsOrderActivity.class));
        }
    };

    /**
     * 左侧点击
     */
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked row view is searched for its left title, whose tag holds the Good for
            // that slot; if the tag is null nothing opens.
            TextView tvLeft = v.findViewById(R.id.tv_left_title);
            Good good = (Good) tvLeft.getTag();
            if(good != null){
                // Passes id, title, price and image to the detail screen and starts it with
                // request code 200 so onActivityResult can refresh the balance afterwards.
                Intent intent = new Intent(GoldShopActivity.this, GoodInfoActivity.class);
                intent.putExtra("pid", good.getId());
                intent.putExtra("name", good.getTitle());
                intent.putExtra("price", good.getPrice());
                intent.putExtra("image", good.getImage());
                GoldShopActivity.this.startActivityForResult(intent, 200);
            }
        }
    };

    /**
     * 右侧点击
     */
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same as the left side, but the Good is read from the tag on the right title.
            TextView tvRight = v.findViewById(R.id.tv_right_title);
            Good good = (Good) tvRight.getTag();
            if(good != null){
                Intent intent = new Intent(GoldShopActivity.this, GoodInfoActivity.class);
                intent.putExtra("pid", good.getId());
                intent.putExtra("name", good.getTitle());
                intent.putExtra("price", good.getPrice());
                intent.putExtra("image", good.getImage());
                GoldShopActivity.this.startActivityForResult(intent, 200);
            }
        }
    };

    /**
     * 返回
     */
    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GoldShopActivity.this.finish();
        }
    };

    /**
     * 轮播图点击
     */
    private OnBannerListener bannerListener = new OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {
            // position is used directly as an index into adverList, whose order matches the slide
            // images.
            final Adver adver = adverList.get(position);

            HttpHelper http = new HttpHelper();
            // Created before the request so either callback can dismiss it.
            final LoadingDialog dialog = new LoadingDialog(GoldShopActivity.this);

            http.setCallBack(new HttpCallBack() {
                @Override
                public void success(final String result) {
                    GoldShopActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Closed first so it goes away whether parsing succeeds or fails.
                            dialog.dismiss();

                            try{
                                JSONObject obj = new JSONObject(result);

                                // Only a response typed "Adver" is shown: value.detail becomes the
                                // HTML and the local ad title is used. Any other type, or a
                                // missing key (for which org.json throws JSONException), shows a
                                // fetch error.
                                if("Adver".equals(obj.getString("type"))){
                                    JSONObject value = obj.getJSONObject("value");
                                    if(value != null){
                                        String html = value.getString("detail");
                                        Intent intent = new Intent(GoldShopActivity.this, HtmlCodeActivity.class);
                                        intent.putExtra("title", adver.getTitle());
                                        intent.putExtra("html", html);
                                        GoldShopActivity.this.startActivity(intent);
                                    }
                                    else{
                                        PubUtil.show(GoldShopActivity.this, PubUtil.ERR_GET_DATA);
                                    }
                                }
                                else{
                                    PubUtil.show(GoldShopActivity.this, PubUtil.ERR_GET_DATA);
                                }
                            }
                            catch (JSONException e){
                                e.printStackTrace();
                                PubUtil.show(GoldShopActivity.this, PubUtil.ERR_GET_DATA);
                            }
                        }
                    });
                }

                @Override
                public void error(String msg) {
                    GoldShopActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if(XPushReceiver.hasNetwork(GoldShopActivity.this)){
                                PubUtil.show(GoldShopActivity.this, PubUtil.ERR_GET_DATA);
                            }
                            else{
                                PubUtil.show(GoldShopActivity.this, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    });
                }
            });
            // The ad id in the path selects the detail; the dialog is shown right after the
            // request has been started.
            http.get(ApiUrl.BASE_URL + "/client/adver/info/" + adver.getId());

            // 开启对话框
            dialog.show();
        }
    };

    @Override
    protected void onResume() {
        // Paired with the onPause call below so Umeng analytics can track this screen's sessions.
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
