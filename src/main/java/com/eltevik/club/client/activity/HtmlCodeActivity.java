package com.eltevik.club.client.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;

/**
 * 展示服务端返回的 HTML 内容（标题 title，内容 html）
 */
public class HtmlCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_code);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing html extra becomes an empty page instead of passing null to the WebView.
        String html = getIntent().getStringExtra("html");
        WebView wvHtml = (WebView) findViewById(R.id.wv_html);
        // The base URL is null and the markup is read as UTF-8 HTML. The title comes from the
        // "title" extra.
        wvHtml.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
        showStatusBar();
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
