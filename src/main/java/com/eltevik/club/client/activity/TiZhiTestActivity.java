/*
 * Runs a multiple-choice questionnaire. loadTiKu posts the uid and sex to fetch the question list,
 * the user steps through it one question at a time, and save posts every answer and returns the
 * resulting tizhi string to the caller. idx is the shared cursor into tikuList: the prev, next and
 * answer clicks move it, and showWenTi redraws the pager for it. Each TiZhiTi keeps its own chosen
 * answer, so going back restores that selection. Picking an answer advances to the next question
 * after an animation. On the last question, both next and answering open a confirm dialog that
 * submits only when no answer is missing.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.TiZhiTi;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.ConfirmDialog;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.widget.SuccessDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TiZhiTestActivity extends BaseActivity {

	TextView tvTitle;
	TextView tvSubject;
	private LinearLayout llPager;
	private TextView tvPrep;
	private TextView tvNext;
	private TextView tvSave;
	private ImageButton btnReturn;
	private RadioButton rbItem1;
	private RadioButton rbItem2;
	private RadioButton rbItem3;
	private RadioButton rbItem4;
	private RadioButton rbItem5;
	private RadioGroup rgGroup;

	/**
	 * Stays null until loadTiKu succeeds; the next, answer and save listeners return early while
	 * it is null.
	 */
	List<TiZhiTi> tikuList = null;
	/**
	 * Read from the "sex" extra, defaulting to 0 when absent, and sent with the question-list
	 * request.
	 */
	private int sex = 0;
	/**
	 * Zero-based index of the question on screen. It stays within 0..size-1 because prev stops at
	 * 0 and both next and answering stop at the last index.
	 */
	private int idx = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tizhi_test);

		sex = getIntent().getIntExtra("sex", 0);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		rbItem1 = (RadioButton) findViewById(R.id.rb_item1);
		rbItem2 = (RadioButton) findViewById(R.id.rb_item2);
		rbItem3 = (RadioButton) findViewById(R.id.rb_item3);
		rbItem4 = (RadioButton) findViewById(R.id.rb_item4);
		rbItem5 = (RadioButton) findViewById(R.id.rb_item5);
		rbItem1.setOnClickListener(rbItemListener);
		rbItem2.setOnClickListener(rbItemListener);
		rbItem3.setOnClickListener(rbItemListener);
		rbItem4.setOnClickListener(rbItemListener);
		rbItem5.setOnClickListener(rbItemListener);

		rgGroup = (RadioGroup) findViewById(R.id.rg_group);

		tvSubject = (TextView) findViewById(R.id.tv_subject);

		tvPrep = (TextView) findViewById(R.id.tv_prep);
		tvNext = (TextView) findViewById(R.id.tv_next);
		tvPrep.setOnClickListener(prepListener);
		tvNext.setOnClickListener(nextListener);

		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(btnReturnListener);

		tvSave = (TextView) findViewById(R.id.tv_save);
		tvSave.setOnClickListener(tvSaveListener);

		llPager = (LinearLayout) findViewById(R.id.ll_pager);

		loadTiKu();

		showStatusBar();
	}

	/**
	 * The loading dialog is shown right after the request is posted and dismissed in both
	 * callbacks. On success the parsed list replaces tikuList and the question at idx is shown,
	 * which is 0 on the first load.
	 */
	private void loadTiKu() {
		HttpHelper http = new HttpHelper();
		final LoadingDialog dialog = new LoadingDialog(TiZhiTestActivity.this);
		http.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (!ErrUtil.hasError(result)) {
							tikuList = EntityUtil.toTiZhiTiList(result);
							showWenTi(idx);
						} else
							ErrUtil.handleError(result, TiZhiTestActivity.this);
					}
				});
			}

			@Override
			public void error(final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (XPushReceiver.hasNetwork(TiZhiTestActivity.this))
							PubUtil.show(TiZhiTestActivity.this,
									PubUtil.ERR_GET_DATA);
						else
							PubUtil.show(TiZhiTestActivity.this,
									PubUtil.ERR_NO_NETWORK);
					}
				});
			}
		});

		String uid = LoginUtil.getUid(TiZhiTestActivity.this);
		String skey = LoginUtil.getSkey(this);
		// Form body such as "uid=42&sex=0"; the skey goes separately as the third argument of
		// http.post.
		String params = "uid=" + uid + "&sex=" + sex;
		String url = ApiUrl.BASE_URL + "/client/tizhiti/list";
		http.post(url, params, "skey=" + skey);
		dialog.show();
	}

	// prep
	private OnClickListener prepListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// At index 0 there is no earlier question, so a toast appears instead of moving.
			if (idx > 0) {
				idx--;
				showWenTi(idx);
			} else {
				PubUtil.show(TiZhiTestActivity.this, "已经是第一题了");
			}
		}
	};

	// next
	private OnClickListener nextListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (tikuList == null) {
				return;
			}
			// On the last question next does not advance; it opens a confirmation that leads to
			// submission.
			if (idx == tikuList.size() - 1) {
				ConfirmDialog dialog = new ConfirmDialog(
						TiZhiTestActivity.this, "确认提交",
						new ConfirmDialog.OnOKListener() {
							@Override
							public void getDialogValue(String hasQueding,
									ConfirmDialog dialog) {
								if ("confirm".equals(hasQueding)) {
									// checkOther counts the questions still lacking an answer. Any
									// gap blocks submission: with 3 unanswered, the toast reports
									// 3 and nothing is sent.
									int num = checkOther();
									if (num > 0) {
										PubUtil.show(TiZhiTestActivity.this,
												"您有" + num + "道题未做完");
									} else {
										// 提交保存
										save();
									}
								}
							}
						});
				dialog.show();
			} else {
				idx++;
				showWenTi(idx);
			}
		}
	};

	private OnClickListener btnReturnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Leaving always asks first, because the answers live only in tikuList and are lost on
			// finish.
			ConfirmDialog dialog = new ConfirmDialog(TiZhiTestActivity.this,
					"题目尚未做完或提交\r\n是否确认退出？",
					new ConfirmDialog.OnOKListener() {
						@Override
						public void getDialogValue(String hasQueding,
								ConfirmDialog dialog) {
							if ("confirm".equals(hasQueding)) {
								finish();
							}
						}
					});
			dialog.show();
		}
	};

	private OnClickListener rbItemListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (tikuList == null) {
				return;
			}
			// Each button stores its fixed code, "1" through "5", on the question at idx.
			if (v.getId() == rbItem1.getId()) {
				if (rbItem1.isChecked()) {
					TiZhiTi ti = tikuList.get(idx);
					ti.setAnswer("1");
				}
			} else if (v.getId() == rbItem2.getId()) {
				if (rbItem2.isChecked()) {
					TiZhiTi ti = tikuList.get(idx);
					ti.setAnswer("2");
				}
			} else if (v.getId() == rbItem3.getId()) {
				if (rbItem3.isChecked()) {
					TiZhiTi ti = tikuList.get(idx);
					ti.setAnswer("3");
				}
			} else if (v.getId() == rbItem4.getId()) {
				if (rbItem4.isChecked()) {
					TiZhiTi ti = tikuList.get(idx);
					ti.setAnswer("4");
				}
			} else if (v.getId() == rbItem5.getId()) {
				if (rbItem5.isChecked()) {
					TiZhiTi ti = tikuList.get(idx);
					ti.setAnswer("5");
				}
			}

			// Answering the last question opens the same confirm dialog as next. Any other answer
			// moves idx forward at once, and the next question is drawn only when the anim_pause
			// animation ends.
			if (idx == tikuList.size() - 1) {
				ConfirmDialog dialog = new ConfirmDialog(
						TiZhiTestActivity.this, "确认提交",
						new ConfirmDialog.OnOKListener() {
							@Override
							public void getDialogValue(String hasQueding,
									ConfirmDialog dialog) {
								if ("confirm".equals(hasQueding)) {
									int num = checkOther();
									if (num > 0) {
										PubUtil.show(TiZhiTestActivity.this,
												"您有" + num + "道题未做完");
									} else {
										// 提交保存
										save();
									}

								}
							}
						});
				dialog.show();
			} else {
				idx++;
				Animation anim = AnimationUtils.loadAnimation(
						TiZhiTestActivity.this, R.anim.anim_pause);
				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						showWenTi(idx);
					}
				});

				llPager.startAnimation(anim);
			}
		}
	};

	/**
	 * Saving from the toolbar skips the confirm dialog but applies the same unanswered check
	 * before calling save.
	 */
	private OnClickListener tvSaveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (tikuList == null) {
				return;
			}
			int num = checkOther();
			if (num > 0) {
				PubUtil.show(TiZhiTestActivity.this, "您有" + num + "道题未做完");
			} else {
				// 提交保存
				save();
			}

		}
	};

	/**
	 * The parameter shadows the field, and callers pass the field's value. The method plays
	 * anim_pager, sets the title to position over total (the third of 20 questions gives "3/20"),
	 * and either restores the stored answer or clears the group so the previous question's choice
	 * does not carry over.
	 */
	private void showWenTi(int idx) {
		TiZhiTi ti = tikuList.get(idx);
		if (ti != null) {
			Animation anim = AnimationUtils.loadAnimation(
					TiZhiTestActivity.this, R.anim.anim_pager);
			llPager.startAnimation(anim);

			tvTitle.setText((idx + 1) + "/" + tikuList.size());
			tvSubject.setText((idx + 1) + "、" + tikuList.get(idx).getSubject());
			if (ti.getAnswer() != null && !"".equals(ti.getAnswer())) {
				setRadioButton(ti.getAnswer());
			} else {
				rgGroup.clearCheck();
			}
		}
	}

	/**
	 * Any value other than "1" to "5" checks nothing and leaves the group as it was.
	 */
	private void setRadioButton(String anwser) {
		if ("1".equals(anwser)) {
			rbItem1.setChecked(true);
		} else if ("2".equals(anwser)) {
			rbItem2.setChecked(true);
		} else if ("3".equals(anwser)) {
			rbItem3.setChecked(true);
		} else if ("4".equals(anwser)) {
			rbItem4.setChecked(true);
		} else if ("5".equals(anwser)) {
			rbItem5.setChecked(true);
		}

	}

	/**
	 * Only a null answer counts as missing.
	 */
	private int checkOther() {
		int result = 0;
		for (int i = 0; i < tikuList.size(); i++) {
			TiZhiTi ti = tikuList.get(i);
			if (ti.getAnswer() == null)
				result++;
		}
		return result;
	}

	/**
	 * Posts every answer and reads the reply as JSON directly rather than through ErrUtil. Only a
	 * "type" of "Tizhi" is acted on. In that case the value is stored in preferences under "tizhi"
	 * and shown in a success dialog, and that dialog's listener returns the value with result code
	 * 200 and closes the screen. Any other type leaves the screen open without a message.
	 */
	private void save() {
		HttpHelper http = new HttpHelper();
		final LoadingDialog dialog = new LoadingDialog(TiZhiTestActivity.this);
		http.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						try {							
							JSONObject json = new JSONObject(result);
							if("Tizhi".equals(json.getString("type"))){
								final String tizhi = json.getString("value");
								PrefUtil.putString("tizhi", tizhi, TiZhiTestActivity.this);	
								SuccessDialog successDialog = new SuccessDialog(TiZhiTestActivity.this,"您的体质为:\r\n"+tizhi,new SuccessDialog.OnOKListener() {									
									@Override
									public void getDialogValue(String hasQueding,SuccessDialog dialog) {
										Intent intent = new Intent();
								        intent.putExtra("result", tizhi);
								        setResult(200,intent);
										finish();
									}
								});
								successDialog.show();	
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
							PubUtil.show(TiZhiTestActivity.this, "获取体质失败");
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
						if (XPushReceiver.hasNetwork(TiZhiTestActivity.this))
							PubUtil.show(TiZhiTestActivity.this,
									PubUtil.ERR_GET_DATA);
						else
							PubUtil.show(TiZhiTestActivity.this,
									PubUtil.ERR_NO_NETWORK);
					}
				});
			}
		});

		String uid = LoginUtil.getUid(TiZhiTestActivity.this);
		String skey = LoginUtil.getSkey(this);
		// kvs carries the comma-joined answer list built by getAnswerParams.
		String params = "uid=" + uid + "&kvs=" + getAnswerParams();
		String url = ApiUrl.BASE_URL + "/client/tizhiti/submit";
		http.post(url, params, "skey=" + skey);
	}

	/**
	 * Builds one no:answer:tihi triple per question, joins them with commas and drops the trailing
	 * comma. For example, questions 1 and 2 answered "3" and "5" give "1:3:a,2:5:b", where a and b
	 * are each question's getTihi value. An empty list gives an empty string.
	 */
	private String getAnswerParams() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < tikuList.size(); i++) {
			TiZhiTi temp = tikuList.get(i);
			builder.append(temp.getNo() + ":" + temp.getAnswer() + ":" + temp.getTihi()+",");
		}
		return builder.length() > 0 ? builder.substring(0,builder.length() - 1) : "";
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 友盟统计
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();

		// 友盟统计
		MobclickAgent.onPause(this);
	}
}
