/*
 * Login screen. It checks the form through ParamUtil, then posts the user name and the password
 * run through SafeUtil.pbkdf2 to the login endpoint. On a "Login" response it stores uid, skey,
 * nick, user and state in preferences, refreshes Transfer.personalPager if it is set, opens
 * MainActivity and finishes; other response types go to ErrUtil.handleError. Registration is
 * started for a result with request code 200, and a successful result fills in both fields and
 * logs in at once. The user name saved by the last successful login is filled in when the screen
 * opens.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.VResult;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.ParamUtil;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.utils.SafeUtil;
import com.eltevik.club.client.utils.Transfer;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private EditText edtUser = null;
	private EditText edtPass = null;
	private TextView tvRegister = null;
	private ImageButton btnReturn = null;
	private Button btnLogin = null;
	private TextView tvForgetPass = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		edtUser = (EditText) findViewById(R.id.edt_user);
		edtPass = (EditText) findViewById(R.id.edt_pass);
		tvRegister = (TextView) findViewById(R.id.tv_register);
		tvForgetPass = (TextView) findViewById(R.id.tv_forget_pass);
		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		btnLogin = (Button) findViewById(R.id.btn_login);
		
		tvRegister.setOnClickListener(tvRegisterListener);
		tvForgetPass.setOnClickListener(tvForgetPassListener);
		btnReturn.setOnClickListener(btnReturnListener);
		btnLogin.setOnClickListener(btnLoginListener);

		
		String from = this.getIntent().getStringExtra("from");
		// A "from" extra of "expire" shows a notice that the login state has lapsed.
		if ("expire".equals(from)) {
			PubUtil.show(LoginActivity.this, "您的登录状态已失效，请重新登录");
		}
		// Prefilled from the value stored at a successful login.
		String user = PrefUtil.getString("user", "", LoginActivity.this);
		edtUser.setText(user);

		this.showStatusBar();
	}
		
	private void startUserLogin() {
		// The request is sent only if validation passes; otherwise the validation message is
		// shown.
		VResult result = ParamUtil.validate("user:login", this);
		if (!result.isPass()) {
			PubUtil.show(LoginActivity.this, result.getMessage());
		} else {
			// Read once, at send time, and kept final so the callback stores this exact value even
			// if the field changes later.
			final String user = edtUser.getText().toString();
			String pass = edtPass.getText().toString();
			// The raw password is replaced by the SafeUtil.pbkdf2 output before the parameters are
			// built, so the entered text itself is not posted.
			pass = SafeUtil.pbkdf2(pass);
			String params = "user="+user+"&pass="+pass;
			
			HttpHelper helper = new HttpHelper();
			// Shown right after the post and dismissed on the UI thread in both the success and
			// the error path.
			final LoadingDialog dialog = new LoadingDialog(this);
			helper.setCallBack(new HttpCallBack() {
				@Override
				public void success(final String result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							// getString throws when a key is missing, so a bad body or a missing
							// field lands in the catch below and shows a parse-error message.
							try {
								JSONObject obj = new JSONObject(result);
								String type = obj.getString("type");
								if ("Login".equals(type)) {
									String uid = obj.getString("uid");
									String skey = obj.getString("skey");
									String nick = obj.getString("nick");
									String state = obj.getString("state");

									PrefUtil.putString("uid", uid, LoginActivity.this);
									PrefUtil.putString("skey", skey, LoginActivity.this);
									PrefUtil.putString("nick", nick, LoginActivity.this);
									PrefUtil.putString("user", user, LoginActivity.this);
									PrefUtil.putString("state", state, LoginActivity.this);

									// Static reference that may be null; when set, it reloads the
									// user data from the values just stored.
									if (Transfer.personalPager != null) {
										Transfer.personalPager.initUserData();
									}

									PubUtil.show(LoginActivity.this, "登录成功");
									Intent intent = new Intent(LoginActivity.this, MainActivity.class);
									startActivity(intent);
									LoginActivity.this.finish();

								} else {
									ErrUtil.handleError(result, LoginActivity.this);
								}
							} catch(Exception e) {
								e.printStackTrace();
								PubUtil.show(LoginActivity.this, "数据格式解析错误");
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
							if (XPushReceiver.hasNetwork(LoginActivity.this)) {
								PubUtil.show(LoginActivity.this, PubUtil.ERR_GET_DATA);
							} else {
								PubUtil.show(LoginActivity.this, PubUtil.ERR_NO_NETWORK);
							}
						}
					});
				}
			});
			helper.post(ApiUrl.BASE_URL + "/client/user/login", params);
			// Shown after post returns; both callbacks dismiss it.
			dialog.show();
		}
	}
	
	private View.OnClickListener btnReturnListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			LoginActivity.this.finish();
		}
	};
	
	private View.OnClickListener tvRegisterListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			// Request code 200 is the one onActivityResult checks for.
			LoginActivity.this.startActivityForResult(intent, 200);
		}
	};

	private View.OnClickListener tvForgetPassListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(LoginActivity.this, ForgetPassActivity.class);
			LoginActivity.this.startActivity(intent);
		}
	};
	
	private View.OnClickListener btnLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			startUserLogin();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data means nothing was returned, for example after a back press; a missing
		// "result" extra counts as failure.
		if (requestCode == 200 && data != null) {
			boolean isOk = data.getBooleanExtra("result", false);
			if (isOk) {
				String user = data.getStringExtra("user");
				String pass = data.getStringExtra("pass");

				edtUser.setText(user);
				edtPass.setText(pass);
				// Logs in with the registered credentials, running the same validation as a manual
				// login.
				startUserLogin();
			}
		}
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
