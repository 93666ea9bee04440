/*
 * Hosts MainFragment and runs start-up work: analytics and push setup, a once-per-day auto-sign,
 * an update check, a first-use redirect to UserActivity, and routing of notification intents. The
 * update flow goes from checkVersion to a dialog. If a newer APK is already stored at
 * PubUtil.APK_PATH for this package, the dialog offers to install it; otherwise confirming stores
 * downUrl and calls startApkDownload. That download needs WRITE_EXTERNAL_STORAGE, and denial loops
 * through a permission request (code 500) or the app settings screen (code 555) before retrying.
 * Font scaling is held at the default by overriding getResources, and the back key needs two
 * presses within 2 seconds to quit.
 */
package com.eltevik.club.client.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.eltevik.club.client.R;
import com.eltevik.club.client.base.impl.MainFragment;
import com.eltevik.club.client.callback.IVersionCallBack;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Version;
import com.eltevik.club.client.service.DownService;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PermissionUtil;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.utils.ThirdPushUtil;
import com.eltevik.club.client.widget.ConfirmDialog;
import com.eltevik.club.client.widget.VersionDialog;
import com.eltevik.club.client.xpush.core.XPush;
import com.eltevik.club.client.xpush.notify.Notifications;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.io.File;

import qiu.niorgai.StatusBarCompat;

public class MainActivity extends FragmentActivity {

	public static final String TAG_MAIN = "TAG_MAIN";

	private final int VERSION = 300;
	private final int VERROR = 301;

	private View vRedPoint;
	/**
	 * Set only when the user confirms the download dialog; startApkDownload does nothing while
	 * this is null.
	 */
	private String downUrl = null;

	private long servTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		this.initFragment();
		this.initYouMeng();
		servTime = DateUtil.now();

		vRedPoint = findViewById(R.id.v_red_point);

		ThirdPushUtil.initPush(this);

		// A boolean preference keyed by today's date string; auto-sign runs whenever that key is
		// not true.
		if (!PrefUtil.getBoolean(DateUtil.getYMD(), false, this)) {
			PubUtil.autoSign(MainActivity.this);
		}
		this.checkVersion();
		// The default "1" also applies when no state is stored, so UserActivity opens with
		// from=login and request code 404.
		String state = PrefUtil.getString("state", "1", this);
		if ("1".equals(state)) {
			Intent userIntent = new Intent(this, UserActivity.class);
			userIntent.putExtra("from", "login");
			this.startActivityForResult(userIntent, 404);
		}

		StatusBarCompat.setStatusBarColor(this, Config.STATUS_COLOR, Config.STATUS_ALPHA);
		this.handleFrom();
	}

	private void initFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		MainFragment mainFragment = new MainFragment();
		// The tag lets the fragment be found again through the fragment manager.
		transaction.replace(R.id.fl_main, mainFragment, TAG_MAIN);
		
		transaction.commit();
	}

	private void initYouMeng() {
		MobclickAgent.setDebugMode(true);
		MobclickAgent.setCheckDevice(false);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

	}

	private void showToAppSettting() {
		String content = "请在-应用设置-权限中\n\n允许天人孕育使用存储空间权限";
		new ConfirmDialog(this, content, new ConfirmDialog.OnOKListener() {
			@Override
			public void getDialogValue(String value, ConfirmDialog dialog) {
				dialog.dismiss();
				if ("confirm".equals(value)) {
					toAppSetting();
				}
			}
		}).show();
	}

	private void toAppSetting() {
		Intent intent = new Intent();
		// Opens this package's app-details settings page; the result comes back with code 555,
		// where the permission is checked again.
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivityForResult(intent, 555);
	}

	private void startApkDownload() {
		if (downUrl != null) {
			// Without the permission it only asks for it; onRequestPermissionsResult calls this
			// method again once the permission is granted.
			if(!PermissionUtil.hasPermiss(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(MainActivity.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						500);
			}else {
				PubUtil.show(this, "开始下载安装包");
				Intent intent = new Intent(MainActivity.this, DownService.class);
				// Extras read by DownService, giving the notification id, the title and the APK
				// URL.
				intent.putExtra("nid", 0x400);
				intent.putExtra("title", "天人孕育");
				intent.putExtra("url", downUrl);
				MainActivity.this.startService(intent);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 500) {
			// The result is only handled from API 23 on, where permissions are granted at runtime.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				// 请求被中断时结果为空
				if (grantResults.length == 0) {
					return;
				}
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(permissions[0]);
					// shouldShowRequestPermissionRationale returns false after the user picks
					// "don't ask again", so only the settings screen can grant it then; otherwise
					// a toast explains that the update cannot finish.
					if (!shouldShowRequestPermissionRationale) {
						showToAppSettting();
					} else {
						PubUtil.show(this, "未获取到存储卡权限,无法完成版本更新");
					}
				} else {
					startApkDownload();
				}
			}
		}
	}

	private void checkVersion() {

		PubUtil.checkVersion(MainActivity.this, new IVersionCallBack() {

			@Override
			public void result(final Version version) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (version != null) {
							int vcode = version.getVcode();
							final String url = version.getUrl();
							String title = version.getTitle();
							String content = version.getDesc();

							// Nothing is shown unless the server's version code is above the
							// installed one.
							if (vcode > PubUtil.getVersionCode(MainActivity.this)) {
								// walk up to the top-level activity
								Activity parent = MainActivity.this;
								while (parent.getParent() != null) {
									parent = parent.getParent();
								}
								// Dialogs are attached to this top-level activity.
								final Activity mActivity = parent;

								PackageManager pm = mActivity.getPackageManager();
								// Reads an APK that may already be downloaded. If it belongs to
								// this package and is newer than the installed app, the install
								// dialog is offered instead, and the return skips the download
								// dialog.
								PackageInfo info = pm.getPackageArchiveInfo(PubUtil.APK_PATH, PackageManager.GET_ACTIVITIES);
								if (info != null) {
									ApplicationInfo appInfo = info.applicationInfo;
									String packageName = appInfo.packageName;
									if ("com.eltevik.club.client".equals(packageName)) {
										if (info.versionCode > PubUtil.getVersionCode(mActivity)) {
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
								}
								// Skips the dialog when this activity is already finishing.
								if (!MainActivity.this.isFinishing()) {
									PubUtil.showUpdate(mActivity, title, content, new VersionDialog.OnOKListener() {
										@Override
										public void getDialogValue(String value, VersionDialog dialog) {
											if ("confirm".equals(value)) {
												// Stored before the call so that the permission and
												// settings paths can retry the same download later.
												downUrl = url;
												startApkDownload();
											}
											dialog.dismiss();
										}
									});
								}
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
						if (XPushReceiver.hasNetwork(MainActivity.this)) {
							PubUtil.show(MainActivity.this, PubUtil.ERR_GET_DATA);
						} else {
							PubUtil.show(MainActivity.this, PubUtil.ERR_NO_NETWORK);
						}
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 200 marks a return from login; while the user is still not logged in, the login
		// screen is opened again.
		if(requestCode == 200) {
			if(!PubUtil.isLogin(MainActivity.this)) {
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivityForResult(intent, 200);
			}
		} else if (requestCode == 500) {
			if (data != null) {
				String result = data.getStringExtra("result");
				if ("exit".equals(result)) {
					LoginUtil.exitLogin(MainActivity.this, "exit");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded so that sharing callbacks complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// Back from the settings page: the permission is checked again, and the dialog is shown
		// again if it is still missing, or the download starts if it is granted.
		if (requestCode == 555 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(permission != PackageManager.PERMISSION_GRANTED) {
				showToAppSettting();
			} else {
				PubUtil.show(this, "获取权限成功");
				startApkDownload();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Notifications.ME.checkInit(getApplicationContext());

		// Push runs only while logged in and is torn down otherwise; this is checked again on each
		// resume.
		if (PubUtil.isLogin(this)) {
			XPush.ME.checkInit(getApplicationContext()).startPush();
		} else {
			XPush.ME.destroy();
		}

		// Pending notifications from both push channels are cleared whenever this screen is shown.
		Notifications.ME.cleanAll();

		ThirdPushUtil.clearNotify(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(newConfig.fontScale != 1) {
			// Called only for its side effect of resetting the configuration.
			getResources();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration conf = res.getConfiguration();
		// Any non-default font scale is undone by putting the whole configuration back to
		// defaults, which makes fontScale 1, so the system font size does not resize the layouts.
		if (conf.fontScale != 1) {
			Configuration newConf = new Configuration();
			newConf.setToDefaults();
			res.updateConfiguration(newConf, res.getDisplayMetrics());
		}

		return res;
	}

	private void handleFrom() {
		Intent intent = this.getIntent();
		// Only a notification bundle with cate "answer" is routed, opening QuestionActivity with
		// its qid, src and cate.
		if (intent != null && intent.getBundleExtra("notification") != null) {
			Bundle bundle = intent.getBundleExtra("notification");
			String cate = bundle.getString("cate");
			if ("answer".equals(cate)) {
				String qid = bundle.getString("qid");
				String src = bundle.getString("src");
				Intent data = new Intent(MainActivity.this, QuestionActivity.class);
				data.putExtra("qid", qid);
				data.putExtra("src", src);
				data.putExtra("cate", cate);
				MainActivity.this.startActivity(data);
			}
		}
	}

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed here, so the default handling that would finish the
			// activity does not run.
			this.exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}

	public void exit() {
		// exitTime starts at 0, so the first press always shows the toast. A second press within
		// 2000 ms finishes the activity and ends the process; a later press shows the toast again
		// and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

}
