/*
 * Settings screen that ties each row in the layout to a click listener in onCreate and sends the
 * user to other screens or runs local actions. Rows that need an account (address, password,
 * suggestion, contact, help) check login first and otherwise open the login prompt. Clearing the
 * cache, resetting messages and exiting all ask for confirmation first. The version row compares
 * the server's version code with the installed one and either installs an APK already saved on
 * disk or starts DownService to fetch one. Logout posts to the server, then returns result code
 * 500 to the caller and finishes.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.callback.IVersionCallBack;
import com.eltevik.club.client.dao.MessageDao;
import com.eltevik.club.client.entity.Version;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.service.DownService;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.ConfirmDialog;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.widget.VersionDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.io.File;

/**
 * @Description: 设置
 */
public class SettingActivity extends BaseActivity {
	private TextView tvVersion = null;
	private ImageButton btnReturn = null;
	private RelativeLayout rlAddress = null;
	private RelativeLayout rlPassword = null;
	private RelativeLayout rlContact = null;
	private RelativeLayout rlSuggest = null;
	private RelativeLayout rlVersion = null;
	private RelativeLayout rlResetMessage = null;
	private RelativeLayout rlClearCache = null;
	private RelativeLayout rlHelper = null;
	private Button btnExit = null;

	/**
	 * Every dialog value dismisses the dialog, but only "confirm" logs out. Flag 1 makes logout
	 * show its success toast.
	 */
	private OnClickListener btnExitListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ConfirmDialog dialogExit = new ConfirmDialog(SettingActivity.this, "您确认退出登录吗？",
					new ConfirmDialog.OnOKListener() {
						@Override
						public void getDialogValue(String value, ConfirmDialog dialog) {
							dialog.dismiss();
							if ("confirm".equals(value)) {
								logout(1);
							}
						}
					});
			dialogExit.show();
		}
	};

	/**
	 * Empties both the disk and the memory cache of the shared ImageLoader after confirmation and
	 * touches no other stored data.
	 */
	private OnClickListener rlClearCacheListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ConfirmDialog dialogExit = new ConfirmDialog(SettingActivity.this, "是否清理缓存？",
					new ConfirmDialog.OnOKListener() {
						@Override
						public void getDialogValue(String value, ConfirmDialog dialog) {
							dialog.dismiss();
							if ("confirm".equals(value)) {
								ImageLoader.getInstance().clearDiskCache();
								ImageLoader.getInstance().clearMemoryCache();
								PubUtil.show(SettingActivity.this, "清理成功");
							}
						}
					});
			dialogExit.show();
		}
	};

	private OnClickListener rlResetMessageListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ConfirmDialog dialogExit = new ConfirmDialog(SettingActivity.this, "确认重置消息？\n\n" +
						"该操作会将所有消息设置为已读", new ConfirmDialog.OnOKListener() {
						@Override
						public void getDialogValue(String value, ConfirmDialog dialog) {
							dialog.dismiss();
							if ("confirm".equals(value)) {
								// The dialog text says this marks every message as read; the toast
								// is shown without checking any result from the call.
								MessageDao.resetQRecord(SettingActivity.this);
								PubUtil.show(SettingActivity.this, "重置成功");
							}
						}
					});
			dialogExit.show();
		}
	};

	private OnClickListener btnReturnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Opens the address screen only for a logged-in user; otherwise LoginUtil shows the login
	 * prompt and nothing else happens.
	 */
	private OnClickListener rlAddressListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (PubUtil.isLogin(SettingActivity.this)) {
				Intent intent = new Intent(SettingActivity.this, AddressActivity.class);
				startActivity(intent);
			} else {
				LoginUtil.showLogin(SettingActivity.this);
			}
		}
	};

	private OnClickListener rlPasswordListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (PubUtil.isLogin(SettingActivity.this)) {
				Intent intent = new Intent(SettingActivity.this, PasswordActivity.class);
				// Request code 600 is matched in onActivityResult, where a true "result" extra
				// from the password screen triggers a logout with no toast.
				startActivityForResult(intent, 600);
			} else {
				LoginUtil.showLogin(SettingActivity.this);
			}
		}
	};

	/**
	 * Opens the built-in browser with a title extra and a page under ApiUrl.BASE_URL; the same
	 * login gate as the other account rows applies.
	 */
	private OnClickListener rlContactListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (PubUtil.isLogin(SettingActivity.this)) {
				Intent intent = new Intent(SettingActivity.this, BrowserActivity.class);
				intent.putExtra("title", "联系我们");
				intent.putExtra("url", ApiUrl.BASE_URL + "/static/contact/index.html");
				startActivity(intent);
			} else {
				LoginUtil.showLogin(SettingActivity.this);
			}
		}
	};

	private OnClickListener rlVersionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// checkVersion reports back through result or error; both re-post their work with
			// runOnUiThread because they show dialogs and toasts.
			PubUtil.checkVersion(SettingActivity.this, new IVersionCallBack() {
				@Override
				public void result(final Version version) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null version shows nothing at all, not even the "latest version"
							// toast.
							if (version != null) {
								int vcode = version.getVcode();
								final String url = version.getUrl();
								final String title = version.getTitle();
								final String desc = version.getDesc();
								// Example: server vcode 12 and installed 11 takes the update path;
								// a server vcode of 11 or lower shows the "already latest" toast
								// instead.
								if (vcode > PubUtil.getVersionCode(SettingActivity.this)) {
									// 取最顶层的Activity用于显示对话框
									Activity activity = SettingActivity.this;
									while (activity.getParent() != null) {
										activity = activity.getParent();
									}

									// Copied into a final local so the dialog listener below can
									// use the top-level activity.
									final Activity mActivity = activity;
									PackageManager pm = mActivity.getPackageManager();
									// Reads version data straight from the APK file at
									// PubUtil.APK_PATH; PackageManager returns null when that file
									// is absent or cannot be parsed, which leads to the download
									// path.
									PackageInfo info = pm.getPackageArchiveInfo(PubUtil.APK_PATH, PackageManager.GET_ACTIVITIES);
									if (info != null) {
										ApplicationInfo appInfo = info.applicationInfo;
										String packageName = appInfo.packageName;
										// The saved APK is offered only if its package name
										// matches and its versionCode is above the installed one.
										// This is checked against the installed app, not against
										// the server's vcode. The return skips the download
										// dialog.
										if ("com.eltevik.club.client".equals(packageName) && info.versionCode > PubUtil.getVersionCode(mActivity)) {
											PubUtil.showUpdate(mActivity, version.getTitle(), version.getDesc(), new VersionDialog.OnOKListener() {
												@Override
												public void getDialogValue(String value, VersionDialog dialog) {
													if ("confirm".equals(value)) {
														PubUtil.installApk(new File(PubUtil.APK_PATH), mActivity);
														dialog.dismiss();
													}
												}
											});
											return;
										}
									}

									// No download dialog is shown once the activity is finishing.
									if (!isFinishing()) {
										PubUtil.showUpdate(mActivity, title, desc, new VersionDialog.OnOKListener() {
											@Override
											public void getDialogValue(String value, VersionDialog dialog) {
												if ("confirm".equals(value)) {
													PubUtil.show(SettingActivity.this, "开始下载安装包");

													// DownService gets the extras nid, title and url;
													// url is the server's address for the new package.
													Intent intent = new Intent(SettingActivity.this, DownService.class);
													intent.putExtra("nid", 1024);
													intent.putExtra("title", "乐享生活");
													intent.putExtra("url", url);
													startService(intent);
												}
												dialog.dismiss();
											}
										});
									}
								} else {
									PubUtil.show(SettingActivity.this, "当前已经是最新版本！");
								}
							}
						}
					});
				}

				// On a failed check, the toast depends on whether XPushReceiver finds a network: a
				// data error if one is present, a no-network message if not.
				@Override
				public void error(String msg) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (XPushReceiver.hasNetwork(SettingActivity.this)) {
								PubUtil.show(SettingActivity.this, PubUtil.ERR_GET_DATA);
							} else {
								PubUtil.show(SettingActivity.this, PubUtil.ERR_NO_NETWORK);
							}
						}
					});
				}

			});
		}
	};

	private OnClickListener rlSuggestListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (PubUtil.isLogin(SettingActivity.this)) {
				Intent intent = new Intent(SettingActivity.this, SuggestActivity.class);
				startActivity(intent);
			} else {
				LoginUtil.showLogin(SettingActivity.this);
			}
		}
	};

	private OnClickListener rlHelperListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (PubUtil.isLogin(SettingActivity.this)) {
				Intent intent = new Intent(SettingActivity.this, BrowserActivity.class);
				intent.putExtra("title", "帮助");
				intent.putExtra("url", ApiUrl.BASE_URL + "/static/helper/index.html");
				startActivity(intent);
			} else {
				LoginUtil.showLogin(SettingActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every view below must exist in activity_setting, because each result of findViewById is
		// used immediately.
		setContentView(R.layout.activity_setting);

		tvVersion = (TextView) findViewById(R.id.tv_version);

		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(btnReturnListener);

		rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
		rlAddress.setOnClickListener(rlAddressListener);

		rlPassword = (RelativeLayout) findViewById(R.id.rl_password);
		rlPassword.setOnClickListener(rlPasswordListener);

		rlContact = (RelativeLayout) findViewById(R.id.rl_contact);
		rlContact.setOnClickListener(rlContactListener);

		rlSuggest = (RelativeLayout) findViewById(R.id.rl_suggest);
		rlSuggest.setOnClickListener(rlSuggestListener);

		rlVersion = (RelativeLayout) findViewById(R.id.rl_version);
		rlVersion.setOnClickListener(rlVersionListener);

		rlResetMessage = (RelativeLayout) findViewById(R.id.rl_reset_message);
		rlResetMessage.setOnClickListener(rlResetMessageListener);

		rlClearCache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		rlClearCache.setOnClickListener(rlClearCacheListener);

		rlHelper = (RelativeLayout) findViewById(R.id.rl_helper);
		rlHelper.setOnClickListener(rlHelperListener);

		btnExit = (Button) findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(btnExitListener);

		// Example: a version name of "2.3.1" is shown as "V2.3.1".
		String version = PubUtil.getVersion(this);
		tvVersion.setText("V" + version);

		showStatusBar();
	}

	/**
	 * Logs out on the server and closes the screen. flag 1 (exit button) shows "退出成功" and flag 2
	 * (after a password change) does not. success and error run the same steps, so the screen
	 * finishes with result 500 and extra result="exit" whatever the server answers.
	 */
	private void logout(final int flag) {
		String uid = LoginUtil.getUid(this);
		String skey = LoginUtil.getSkey(this);

		HttpHelper helper = new HttpHelper();

		// Created before the request so that both callbacks can dismiss it; it is shown only after
		// the post has been issued.
		final LoadingDialog dialog = new LoadingDialog(this);
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(String data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (flag == 1) {
							PubUtil.show(SettingActivity.this, "退出成功");
						}
						Intent data = new Intent();
						data.putExtra("result", "exit");
						setResult(500, data);
						finish();
					}
				});
			}
			@Override
			public void error(String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (flag == 1) {
							PubUtil.show(SettingActivity.this, "退出成功");
						}
						Intent data = new Intent();
						data.putExtra("result", "exit");
						setResult(500, data);
						finish();
					}
				});
			}
		});

		// uid travels as a form parameter and skey as the header string, the same layout the other
		// requests in these screens use.
		String param = "uid=" + uid;
		String head = "skey=" + skey;
		helper.post(ApiUrl.BASE_URL + "/client/user/logout", param, head);

		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 600 with a non-null intent and a true "result" extra triggers a logout; the
		// superclass still receives every result.
		if (requestCode == 600 && data != null && data.getBooleanExtra("result", false)) {
			logout(2);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; onResume and onPause must stay paired for each visible period.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
