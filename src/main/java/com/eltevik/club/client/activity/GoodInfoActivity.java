/*
 * Shows a product detail page. The name, price and image passed in the Intent are shown
 * immediately, then the full Good is fetched by GET and its HTML detail is rendered in a WebView.
 * The buy button works only after that fetch succeeds: it opens ExchangeActivity for one unit with
 * request code 200. If the exchange reports success, onActivityResult passes a true result back to
 * this screen's caller and closes this screen.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Good;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

/**
 * 文 件 名:  GoodInfoActivity
 * 描    述:  [商品详情]
 */
public class GoodInfoActivity extends BaseActivity {

    private ImageButton btnReturn;

    /**
     * Product id from the Intent; it is used in the info URL and forwarded to the exchange screen.
     */
    private String pid;

    private TextView tvName;
    private TextView tvPrice;
    private ImageView ivImage;
    private WebView wvDetail;
    private TextView tvBuy;
    private TextView tvBottomPrice;
    
    /**
     * Null until the info request succeeds with a parsable body; the buy button checks it.
     */
    private Good good;
    
    /**
     * 返回按钮监听
     */
    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    
    private View.OnClickListener tvBuyListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // A tap before the detail has loaded, or after the load failed, does nothing.
            if (good == null) {
                return;
            }
            Intent intent = new Intent(GoodInfoActivity.this, ExchangeActivity.class);
            intent.putExtra("pid", pid);
            intent.putExtra("thumb", good.getThumb());
            intent.putExtra("title", good.getTitle());
            // Quantity is fixed at 1, so the amount equals the unit price; for example, price 300
            // gives amount 300.
            intent.putExtra("nums", 1);
            intent.putExtra("amount", good.getPrice() * 1);
            // Request code 200 is the value onActivityResult checks.
            startActivityForResult(intent, 200);
            
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_info);

        pid = getIntent().getStringExtra("pid");
        String name = getIntent().getStringExtra("name");
        int price = getIntent().getIntExtra("price", 0);
        String image = getIntent().getStringExtra("image");
        
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        ivImage  = (ImageView) findViewById(R.id.iv_image);
        wvDetail = (WebView) findViewById(R.id.wv_detail);
        tvBottomPrice = (TextView)findViewById(R.id.tv_bottom_price);
        
        // The price from the Intent is shown at once in both price views; the fetched Good does
        // not replace it.
        tvBottomPrice.setText(price+"金币");
        
        tvBuy = (TextView)findViewById(R.id.tv_buy);
        tvBuy.setOnClickListener(tvBuyListener);

        tvName.setText(name);
        tvPrice.setText(price+"金币");
        
        ImageLoader.getInstance().displayImage(image,ivImage, Config.NORMAL_IMG_OPTION);

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        // 设置WebView字号
        WebSettings webSettings = wvDetail.getSettings();
        // JavaScript, wide viewport and overview mode let the detail HTML fit the screen width,
        // and zoom stays available.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
         webSettings.setSupportZoom(true);
        webSettings.setDefaultFontSize(40);

        loadInfo();
        // 状态栏变色
        showStatusBar();
    }
    
    private void loadInfo() {
        HttpHelper helper = new HttpHelper();
        // 创建加载进度条
        final LoadingDialog dialog = new LoadingDialog(this);
        helper.setCallBack(new HttpCallBack() {
            
            @Override
            public void success(final String result) {
                GoodInfoActivity.this.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // A success callback can still carry a server-side error, so the body is
                        // checked before it is parsed.
                        if (ErrUtil.hasError(result)) {
                            ErrUtil.handleError(result, GoodInfoActivity.this);
                        } else {
                            good = EntityUtil.toGoodsInfo(result);
                            // Only a parsed Good loads HTML; otherwise the WebView stays empty and
                            // buying stays disabled.
                            if (good != null) {
                                wvDetail.loadData(good.getDetail(),
                                    "text/html; charset=UTF-8", null);
                            }
                        }
                    }
                });
            }
            
            @Override
            public void error(String error) {
                GoodInfoActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (XPushReceiver.hasNetwork(GoodInfoActivity.this)) {
                            PubUtil.show(GoodInfoActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(GoodInfoActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });
                
            }
        });
        helper.get(ApiUrl.BASE_URL + "/client/goods/info/" + pid);
        // Shown after get() returns; each callback dismisses it on the UI thread.
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to request 200 with returned data whose "result" is true; resultCode is not
        // checked.
        if(requestCode == 200 && data != null) {
            boolean result = data.getBooleanExtra("result", false);
            if (result) {
                Intent intent = new Intent();
                intent.putExtra("result", true);
                // Passes success up with code 200 so that the screen that opened this one can
                // react, then closes this page.
                setResult(200, intent);
                finish();
            }
        }
        
        // The superclass handler runs in every case, including after finish().
        super.onActivityResult(requestCode, resultCode, data);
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

}
