/*
 * Shows the detail of one vaccine. The id and a title come from the launching intent. The title is
 * shown at once, and a GET for the vaccine info then replaces it with the returned name and loads
 * the returned HTML detail into the WebView. A loading dialog is shown after the request starts
 * and dismissed in both the success and error callbacks.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.Vaccine;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

/**
 * 疫苗详情页面
 */

public class VaccineInfoActivity extends BaseActivity {

    private ImageButton btnReturn;
    private TextView tvTitle;
    private WebView wvHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_info);

        // The title shows until the server reply arrives.
        String title = this.getIntent().getStringExtra("title");
        // Used as the last path segment of the request URL; a null extra would become the text
        // "null" there.
        String id = this.getIntent().getStringExtra("id");

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        wvHelper = (WebView) findViewById(R.id.wv_helper);

        WebSettings webSettings = wvHelper.getSettings();
        // Lets scripts in the returned detail HTML run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Together with overview mode, this makes the page use a wide viewport and scales it to
        // fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        // Default font size for text in the HTML that sets no size of its own.
        webSettings.setDefaultFontSize(42);

        this.loadKnowledge(id);

        this.showStatusBar();
    }

    // 加载详情
    private void loadKnowledge(String id) {
        HttpHelper http = new HttpHelper();
        // Declared final so both callbacks can dismiss it.
        final LoadingDialog dialog = new LoadingDialog(this);
        http.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() { // 返回错误
                        dialog.dismiss();
                        // On an error response a message is shown, and the WebView and the intent
                        // title stay as they were.
                        if (ErrUtil.hasError(result)) {
                            VaccineInfoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PubUtil.show(VaccineInfoActivity.this, PubUtil.ERR_GET_DATA);
                                }
                            });
                        } else {
                            Vaccine entity = EntityUtil.toVaccine(result);
                            // A null entity leaves the intent title and an empty WebView.
                            if(entity != null) {
                                tvTitle.setText(entity.getName());
                                // The charset is given in the MIME type, and the null encoding
                                // means the HTML is not decoded as base64.
                                wvHelper.loadData(entity.getDetail(), "text/html; charset=UTF-8", null);
                            }
                        }
                    }
                });
            }

            @Override
            public void error(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (XPushReceiver.hasNetwork(VaccineInfoActivity.this)) {
                            PubUtil.show(VaccineInfoActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(VaccineInfoActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });
            }
        });

        String url = ApiUrl.BASE_URL + "/client/vaccine/info/" + id;
        String body = "";

        http.get(url, body);
        // Shown after the request starts; every callback path dismisses it before doing anything
        // else.
        dialog.show();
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
        // Paired with the onPause call so Umeng analytics can time the visit to this page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
