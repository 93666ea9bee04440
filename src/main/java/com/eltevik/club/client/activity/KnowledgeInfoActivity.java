/*
 * Shows one knowledge article chosen by the "id" extra. onCreate sets up the WebView with
 * JavaScript, UTF-8, a wide viewport fitted to the screen, zoom and a large default font, then
 * loadKnowledge requests the article. A good reply is parsed into a Knowledge entity whose title
 * fills the header and whose detail HTML is shown in the WebView. Failures show a data or network
 * message, and a loading dialog covers the request.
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
import com.eltevik.club.client.entity.Knowledge;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

/**
 * 常识详情
 */
public class KnowledgeInfoActivity extends BaseActivity {
    private TextView tvTitle;
    private WebView wvHelper;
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
        setContentView(R.layout.activity_knowledge_info);
        getIntent().getStringExtra("title");
        String id = getIntent().getStringExtra("id");

        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnReturn = (ImageButton)findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        wvHelper = (WebView) findViewById(R.id.wv_helper);
        WebSettings webSettings = wvHelper.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 设置默认编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportZoom(true); //支持缩放
        // 42 is the WebView's default font size for text the page does not size itself.
        webSettings.setDefaultFontSize(42);
        loadKnowledge(id);

        showStatusBar();
    }

    /**
     * Sends a GET with the id in the URL path and empty parameters; the dialog is shown after the
     * call starts and dismissed in both callbacks.
     */
    private void loadKnowledge(String id) {
        HttpHelper helper = new HttpHelper();
        final LoadingDialog dialog = new LoadingDialog(this);
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                KnowledgeInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // ErrUtil decides whether the body is an error reply; a null entity from
                        // parsing leaves the title and page unchanged.
                        if (!ErrUtil.hasError(result)) {
                            Knowledge entity = EntityUtil.toKnowledge(result);
                            if (entity != null) {
                                // The header text is the entity title passed through
                                // PubUtil.getString with 30.
                                tvTitle.setText(PubUtil.getString(entity.getTitle(), 30));
                                // The detail field is rendered directly as HTML, with UTF-8
                                // declared in the MIME type.
                                wvHelper.loadData(entity.getDetail(),"text/html; charset=UTF-8", null);
                            }
                        } else {
                            KnowledgeInfoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PubUtil.show(KnowledgeInfoActivity.this, PubUtil.ERR_GET_DATA);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                KnowledgeInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // Network state picks the message: the data-fetch error when connected,
                        // the no-network text otherwise.
                        if (XPushReceiver.hasNetwork(KnowledgeInfoActivity.this)) {
                            PubUtil.show(KnowledgeInfoActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(KnowledgeInfoActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });
            }
        });
        helper.get(ApiUrl.BASE_URL + "/client/knowledge/info/" + id, "");
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
