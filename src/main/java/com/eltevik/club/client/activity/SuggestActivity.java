/*
 * Collects a contact and a feedback text and posts them for the logged-in user. The form is first
 * checked by ParamUtil under the key "user:suggest", and a failed check only shows its message. A
 * loading dialog covers the request, and both callbacks dismiss it. A reply equal to
 * PubUtil.SUCCESS shows a notice and closes the screen; any other reply goes to ErrUtil, and
 * transport errors show a network or data message.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.VResult;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.ParamUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 问题反馈
 * 
 */
public class SuggestActivity extends BaseActivity {

	private EditText edtContact;
	private EditText edtContent;
	private Button btnSave;
	private ImageButton btnReturn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// 设置布局
		setContentView(R.layout.activity_suggest);
		
		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(btnReturnListener);
		
		edtContact = (EditText) findViewById(R.id.edt_contact);
		edtContent = (EditText) findViewById(R.id.edt_content);
		
		btnSave = (Button)findViewById(R.id.btn_save);
		btnSave.setOnClickListener(btnSaveListener);
		
		//沉浸式状态栏
		showStatusBar();
	}
	
	private View.OnClickListener btnReturnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * 保存点击事件
	 */
	private View.OnClickListener btnSaveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// uid goes into the form body, while skey is passed separately as the third argument
			// of post.
			String uid = LoginUtil.getUid(SuggestActivity.this);
			String skey = LoginUtil.getSkey(SuggestActivity.this);
			// 验证
			VResult vr = ParamUtil.validate("user:suggest", SuggestActivity.this);
			if (!vr.isPass()) {
				// 提示错误信息
				PubUtil.show(SuggestActivity.this, vr.getMessage());
				return;
			}
			
			String contact = edtContact.getText().toString();
			String content = edtContent.getText().toString();
			// Contact and content are URL-encoded, and uid is appended as it is.
			String param = "uid="+uid+"&contact="+encodeParam(contact)+"&content="+encodeParam(content);
			// 提交
			HttpHelper helper = new HttpHelper();
			// The dialog is created before the callbacks so that both can dismiss it, whatever the
			// outcome.
			final LoadingDialog dialog = new LoadingDialog(SuggestActivity.this);
			helper.setCallBack(new HttpCallBack() {
				@Override
				public void success(final String result) {
					// 执行在UI线程中
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							
							// Only an exact match with PubUtil.SUCCESS counts as success; every
							// other body is treated as an error reply.
							if (PubUtil.SUCCESS.equals(result)) {
								PubUtil.show(SuggestActivity.this, "提交成功");
								SuggestActivity.this.finish();
							} else {
								ErrUtil.handleError(result, SuggestActivity.this);
							}
						}
					});
				}
				@Override
				public void error(final String result) {
					// 执行在UI线程中
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 提示
							dialog.dismiss();
							
							if (XPushReceiver.hasNetwork(SuggestActivity.this)) {
								PubUtil.show(SuggestActivity.this, PubUtil.ERR_GET_DATA);
							} else {
								PubUtil.show(SuggestActivity.this, PubUtil.ERR_NO_NETWORK);
							}
						}
					});
				}
			});
			
			String url = ApiUrl.BASE_URL + "/client/user/suggest";
			helper.post(url, param, "skey="+skey);
			
			dialog.show();
		}
	};
	
	/**
	 * Form-encodes the value as UTF-8, for example "a b" becomes "a+b". If that throws
	 * UnsupportedEncodingException, the raw value is returned.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	protected void onResume() {
		// The Umeng analytics resume call is paired with the pause call in onPause.
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}
}
