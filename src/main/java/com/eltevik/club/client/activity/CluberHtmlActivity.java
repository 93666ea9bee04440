/*
 * Shows a club introduction whose HTML is fetched rather than browsed. The "url" extra is
 * requested with HttpHelper.get, and the string under "value" in the JSON reply is loaded into the
 * WebView as UTF-8 HTML. A loading dialog stays up from the request until either callback runs. A
 * sign-up button is shown only when the "button" extra is true, and it opens RoseSignActivity with
 * the "cid" and "cname" extras.
 */
package com.eltevik.club.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会所介绍
 */
public class CluberHtmlActivity extends BaseActivity {

	private TextView tvTitle;
	private TextView tvSign;
	private ImageButton btnReturn;
	private WebView wvHelper;
	//数据
	private String url;
	/**
	 * cid and cname are kept as fields so the sign-up listener can still forward them after
	 * onCreate returns.
	 */
	private String cid;
	private String cname;

	// 返回按钮
	private View.OnClickListener btnReturnListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cluber_html);
		
		String title = getIntent().getStringExtra("title");
		this.url = getIntent().getStringExtra("url");
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(PubUtil.getString(title, 16));

		// 设置返回按钮
		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(btnReturnListener);

		//设置报名按钮
		tvSign = (TextView) findViewById(R.id.tv_sign);
		this.cid = getIntent().getStringExtra("cid");
		this.cname = getIntent().getStringExtra("cname");
		// Defaults to false, so callers that omit the extra get no sign-up button.
		boolean isShow = getIntent().getBooleanExtra("button",false);
		if(isShow){
			tvSign.setVisibility(View.VISIBLE);
			tvSign.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(CluberHtmlActivity.this, RoseSignActivity.class);
					intent.putExtra("cid", cid);
					intent.putExtra("cname", cname);
					startActivity(intent);
				}
			});
		}else{
			tvSign.setVisibility(View.GONE);
		}

		// Web视图
		wvHelper = (WebView) findViewById(R.id.wv_helper);
		// 设置Web视图
		WebSettings webSettings = wvHelper.getSettings();
		webSettings.setJavaScriptEnabled(true);					//支持js
		webSettings.setDefaultTextEncodingName("UTF-8");		//设置字符编码
		webSettings.setUseWideViewPort(true);					//将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true); 				//缩放至屏幕的大小
		webSettings.setSupportZoom(true);						//支持缩放
		webSettings.setDefaultFontSize(42);

		//加载数据
		loadData();
		// 状态栏与软件颜色一致
		showStatusBar();
	}

	/**
	 * 加载数据
	 *
	 */
	private void loadData(){
		// The dialog is shown just before the request starts, and both callbacks dismiss it, so
		// either outcome closes it.
		HttpHelper helper = new HttpHelper();
		final LoadingDialog dialog = new LoadingDialog(this);
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				// Posted with runOnUiThread because it touches the dialog and the WebView; if this
				// is already the UI thread, the runnable runs at once.
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						// An error reply goes to ErrUtil.handleError, and the WebView receives no
						// content on this path.
						if (ErrUtil.hasError(result)) {//错误
							ErrUtil.handleError(result, CluberHtmlActivity.this);
						} else {
							try {
								JSONObject object = new JSONObject(result);
								// The reply must be a JSON object such as {"value":"<p>..</p>"}; a
								// non-JSON body or a missing "value" throws JSONException, which
								// is only printed, so the page stays empty.
								String html = object.getString("value");
								// The charset is given in the MIME type; a null encoding means the
								// WebView does not treat the string as base64.
								wvHelper.loadData(html, "text/html; charset=UTF-8", null);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}

			@Override
			public void error(String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// The toast is chosen by the network check: if a connection exists, the
						// generic fetch error is shown, otherwise the no-network message.
						if (XPushReceiver.hasNetwork(CluberHtmlActivity.this)) {
							PubUtil.show(CluberHtmlActivity.this, PubUtil.ERR_GET_DATA);
						} else {
							PubUtil.show(CluberHtmlActivity.this, PubUtil.ERR_NO_NETWORK);
						}
					}
				});
			}
		});
		dialog.show();
		helper.get(url);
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
