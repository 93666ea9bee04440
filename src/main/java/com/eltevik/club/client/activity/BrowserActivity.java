/*
 * Shows a web page named by the intent's "url" extra in a WebView, with the "title" extra in the
 * title bar and a progress bar that disappears once loading reaches 100. An optional right-hand
 * title-bar action, built from the "right" label and "rurl" address extras, opens a nested
 * instance of this same activity for that address. onResume and onPause report the screen to the
 * analytics agent.
 */
package com.eltevik.club.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.utils.PubUtil;

/**
 * 网页浏览
 */
public class BrowserActivity extends BaseActivity {

  private TextView tvTitle, tvRight;
  private ImageButton btnReturn;
  private ProgressBar pbProgress;
  private WebView wvHelper;
  //按钮
  private String right = "";
  /**
   * Replaced in onCreate by the "rurl" extra, which may be absent, so the click listener has to
   * allow null.
   */
  private String rurl = "";

  // 标题栏右侧操作
  private View.OnClickListener rightListener = new View.OnClickListener() {

    public void onClick(View view) {
      // The listener is attached whenever a label exists, so a label without an address gives a
      // button that does nothing.
      if (rurl == null || "".equals(rurl)) {
        return;
      }

      // The nested browser gets the button label as its title and no "right" extra, so it shows no
      // right-hand action of its own.
      Intent intent = new Intent(BrowserActivity.this, BrowserActivity.class);
      intent.putExtra("title", right);
      intent.putExtra("url", rurl);
      startActivity(intent);
    }
  };

  // 返回按钮
  private View.OnClickListener btnReturnListener = new View.OnClickListener() {
    public void onClick(View v) {
      finish();
    }
  };

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_browser);

    String title = getIntent().getStringExtra("title");
    String url = getIntent().getStringExtra("url");
    right = getIntent().getStringExtra("right");
    rurl = getIntent().getStringExtra("rurl");

    // 设置标题属性
    tvTitle = (TextView) findViewById(R.id.tv_title);
    tvTitle.setText(PubUtil.getString(title, 16));

    // 设置标题栏右侧按钮操作
    tvRight = (TextView) findViewById(R.id.tv_right);
    // Without a label, tvRight keeps its layout text and gets no listener.
    if (right != null && !"".equals(right)) {
      tvRight.setText(right);
      tvRight.setOnClickListener(rightListener);
    }

    btnReturn = (ImageButton) findViewById(R.id.btn_return);
    btnReturn.setOnClickListener(btnReturnListener);

    // 加载进度条
    pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
    wvHelper = (WebView) findViewById(R.id.wv_helper);

    // 设置Web视图
    WebSettings webSettings = wvHelper.getSettings();
    webSettings.setJavaScriptEnabled(true);					//支持js
    webSettings.setUseWideViewPort(true);					//将图片调整到适合webview的大小
    webSettings.setLoadWithOverviewMode(true); 				//缩放至屏幕的大小
    webSettings.setSupportZoom(true);						//支持缩放
    webSettings.setDefaultFontSize(40);
    // 监控浏览器加载
    wvHelper.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // At 100 the bar is hidden; nothing in this class makes it visible again for later page
        // loads.
        if (newProgress == 100) {
          pbProgress.setVisibility(View.GONE);//加载完网页进度条消失
        } else {
          pbProgress.setProgress(newProgress);//更新进度
        }
        super.onProgressChanged(view, newProgress);
      }
    });

    // 加载页面地址
    wvHelper.loadUrl(url);
    // 状态栏与软件颜色一致
    showStatusBar();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Paired with the onPause call below so the analytics agent sees each visible period of this
    // screen.
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }
}
