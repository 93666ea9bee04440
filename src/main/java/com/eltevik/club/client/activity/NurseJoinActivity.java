/*
 * Form for applying as a nurse or maternity helper. Radio listeners keep sex and type current as
 * buttons are checked. The save listener validates the form through ParamUtil under the key
 * "user:nurse:join", then posts the URL-encoded fields with uid to .../user/nurse/join, passing
 * skey separately. A reply equal to PubUtil.SUCCESS shows a toast and closes the screen. Any other
 * reply goes to ErrUtil, and a request failure shows a network or data error.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.VResult;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.ParamUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NurseJoinActivity extends BaseActivity {

	private EditText edtName; 
	private EditText edtAge;   
	private EditText edtYear;
	private EditText edtMobile;
	private TextView tvSave; // 申请按钮
	
	// 性别单选按钮
	private RadioButton rbMan;
	private RadioButton rbFeMan;
	/**
	 * 1 after rb_man is checked, 0 after rb_feman; stays 0 until either fires.
	 */
	private int sex = 0;
	
	// 类型单选按钮
	private RadioButton rbNurse;
	private RadioButton rbMonth;
	/**
	 * Sent as-is in the form; starts as the same value rb_nurse sets.
	 */
	private String type = "护士"; // 类型
	
	private ImageButton btnReturn;  // 返回按钮
	
	// 返回监听器
	private View.OnClickListener btnReturnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 finish();
		}
	};

	// 性别监听器
	private CompoundButton.OnCheckedChangeListener rbSexCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			// Only the button being checked writes, so the unchecked event from the other button
			// of the pair leaves the value alone.
			if(v.getId() == R.id.rb_man) {
				if(isChecked) sex = 1;
			} else if(v.getId() == R.id.rb_feman) {
				if(isChecked) sex = 0;
			}
				
		}
	};
	
	// 护士类型监听器
	private CompoundButton.OnCheckedChangeListener rbTypeCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if(v.getId() == R.id.rb_nurse) {
					if(isChecked) type = "护士";
			} else if(v.getId() == R.id.rb_month) {
				if(isChecked) type = "月嫂";
			}
		}
	};
	
	// 保存按钮监听器
	private View.OnClickListener btnSaveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Validation runs before any field is read; a failed check only shows its message and
			// sends nothing.
			VResult result = ParamUtil.validate("user:nurse:join", NurseJoinActivity.this);
			if(!result.isPass()) {
				PubUtil.show(NurseJoinActivity.this, result.getMessage());
			} else {
				// 获取参数
				String uid     = LoginUtil.getUid(NurseJoinActivity.this);
				String skey	   = LoginUtil.getSkey(NurseJoinActivity.this);
				String name    = edtName.getText().toString();
				String age     = edtAge.getText().toString();
				String year    = edtYear.getText().toString();
				String mobile  = edtMobile.getText().toString();
				
				HttpHelper helper = new HttpHelper();
				helper.setCallBack(new HttpCallBack() {
					@Override
					public void success(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Success needs an exact match with PubUtil.SUCCESS; any other
								// text is handed to ErrUtil.
								if(PubUtil.SUCCESS.equals(result)) {
									PubUtil.show(NurseJoinActivity.this, "申请成功,请等待审核");
									// The form closes only on success, so the entered data stays
									// for a retry after an error.
									finish();
								} else
									ErrUtil.handleError(result, NurseJoinActivity.this);
							}
						});
						
					}
					@Override
					public void error(String error) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The message is picked by network state; the form stays open with
								// its data.
								if(!XPushReceiver
										.hasNetwork(NurseJoinActivity.this))
									PubUtil.show(NurseJoinActivity.this, PubUtil.ERR_NO_NETWORK);
								else
									PubUtil.show(NurseJoinActivity.this, PubUtil.ERR_GET_DATA);
								
							}
						});
					}
				});
				// The free-text fields and type go through encodeParam, so a name "A B" becomes
				// "A+B"; uid and the int sex are appended as-is.
				String params = "uid="+uid+"&name="+encodeParam(name)+"&sex="+sex+"&age="+encodeParam(age)+"&type="+encodeParam(type)+"&year="+encodeParam(year)+"&mobile="+encodeParam(mobile);
				// skey goes as a separate argument, not inside the form body.
				helper.post(ApiUrl.BASE_URL + "/client/user/nurse/join",params,"skey="+skey);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nurse_join);
		
		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(btnReturnListener);
				
		edtName     = (EditText) findViewById(R.id.edt_name);
		edtAge      = (EditText) findViewById(R.id.edt_age);
		edtYear     = (EditText) findViewById(R.id.edt_year);
		edtMobile   = (EditText) findViewById(R.id.edt_mobile);
		
		rbMan       = (RadioButton) findViewById(R.id.rb_man);
		rbFeMan     = (RadioButton) findViewById(R.id.rb_feman);
		rbMan.setOnCheckedChangeListener(rbSexCheckListener);
		rbFeMan.setOnCheckedChangeListener(rbSexCheckListener);
		
		rbNurse     = (RadioButton) findViewById(R.id.rb_nurse);
		rbMonth     = (RadioButton) findViewById(R.id.rb_month);
		rbNurse.setOnCheckedChangeListener(rbTypeCheckListener);
		rbMonth.setOnCheckedChangeListener(rbTypeCheckListener);
		
		tvSave      = (TextView) findViewById(R.id.tv_save);
		tvSave.setOnClickListener(btnSaveListener);

		showStatusBar();
	}
	
	/**
	 * Analytics session timing; it pairs with the onPause call below.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 结束统计
		MobclickAgent.onPause(this);
	}	

	/**
	 * String.valueOf turns a null value into the text "null". If UTF-8 were unsupported, the raw
	 * text is returned unencoded. Example: "a&b" encodes to "a%26b", so it cannot split the form
	 * into extra fields.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
