/*
 * Shows pregnancy progress for one gestation day out of 280 and lets the user browse other days.
 * onCreate binds the views and calls loadGestate, which fetches the user's current day, fills the
 * baby and mother texts, moves the day pager and then calls loadData for the next prenatal check.
 * Paging or flinging changes `today` and calls loadMove, which refetches the info for that day. If
 * the due date is not set, the setting button asks for a date, saveUnBorn posts it, and the screen
 * reloads through loadGestate. All network callbacks switch to the UI thread before touching views
 * or the shared fields `today`, `subdays`, `isSetYuChan` and `openCare`.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.WeekDayItemAdapter;
import com.eltevik.club.client.entity.Gestate;
import com.eltevik.club.client.entity.NextCheck;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.DecimalUtil;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GestateActivity extends BaseActivity {

	private ImageButton btnReturn;
	private TextView tvSetting;

	private TextView tvWeekDay;
	private TextView tvPoint;
	private TextView tvDays;
	private TextView tvToday;
	private TextView tvBornDays;
	private TextView tvBabyLength;
	private TextView tvBabyWeight;
	private TextView tvBabyChange;
	private TextView tvMumChange;

	private ViewPager vpItems;
	private LinearLayout llMumRecipe;
	private LinearLayout llMumTools;

	/**
	 * Current gestation day, counted from 1; the server's day number overwrites it after each
	 * successful load.
	 */
	private int today ;
	/**
	 * Starts true and is cleared only by a loadGestate error containing "2067"; while false, the
	 * setting button opens the date picker instead of MumCareActivity.
	 */
	private boolean isSetYuChan = true;
	/**
	 * Whole days until the next prenatal check, set by loadData; it stays 0 until a check has
	 * loaded.
	 */
	private long subdays = 0;
	/**
	 * Set by a successful saveUnBorn so that the next loadData that succeeds opens MumCareActivity
	 * once.
	 */
	private boolean openCare = false;
	private GestureDetector gestureDetector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gestate);

		gestureDetector = new GestureDetector(this, onGestureListener);

		btnReturn = (ImageButton) findViewById(R.id.btn_return); 
		btnReturn.setOnClickListener(btnReturnListener);

		llMumRecipe = (LinearLayout) findViewById(R.id.ll_mum_recipe);
		llMumRecipe.setOnClickListener(llMumRecipeListener);

		llMumTools = (LinearLayout) findViewById(R.id.ll_mum_tools);
		llMumTools.setOnClickListener(llMumToolsListener);

		tvDays = (TextView) findViewById(R.id.tv_days);
		tvPoint = (TextView) findViewById(R.id.tv_point);
		tvToday = (TextView) findViewById(R.id.tv_today);
		tvBornDays = (TextView) findViewById(R.id.tv_born_days);
		tvBabyLength = (TextView) findViewById(R.id.tv_baby_length);
		tvBabyWeight = (TextView) findViewById(R.id.tv_baby_weight);
		tvBabyChange = (TextView) findViewById(R.id.tv_baby_change);
		tvMumChange = (TextView) findViewById(R.id.tv_mum_change);
		tvSetting = (TextView) findViewById(R.id.tv_setting);
		tvSetting.setOnClickListener(tvSettingListener);

		loadGestate();
		initWeekDay();

		showStatusBar();
	}

	/**
	 * Builds 282 pager labels: a blank entry, one label for each day 1..280, and a closing blank
	 * entry.
	 */
	private void initWeekDay() {
		List<String> sourceData = new ArrayList<String>();
		sourceData.add("");
		for (int i = 1; i < 281; i++) {
			String temp = "";
			// Days 1 to 6 get a zero-week label, for example i=3 gives "0周3天".
			if (i < 7) {
				temp = "0周"+i+"天";
			} else {
				// Splits the day into whole weeks and the remainder: i=15 gives "2周1天" and i=14
				// gives "2周0天".
				int weeks = i / 7;
				int week = i % 7;
				temp = weeks + "周" + (week == 0 ? 0 : week) + "天";
			}
			sourceData.add(temp);
		}
		sourceData.add("");
		vpItems = (ViewPager) findViewById(R.id.vp_items);
		WeekDayItemAdapter adapter = new WeekDayItemAdapter(vpItems, sourceData, 1f);
		vpItems.setAdapter(adapter);
		adapter.configViewPager();
		
		vpItems.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Maps page position p to day p+1 (position 14 becomes day 15) and ignores
				// positions outside 0..279.
				if(position>=0 && position<280){
					today = position + 1;
					loadMove();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	final int RIGHT = 0;
	final int LEFT = 1;
	WeekDayItemAdapter adapter = null;

	/**
	 * Moves `today` by one day with no range check and refetches that day through loadMove.
	 */
	public void doResult(int action) {
		switch (action) {
		case RIGHT:
			today ++;
			loadMove();
			break;
		case LEFT:
			today --;
			loadMove();
			break;
		}
	}

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();

			// Only the sign of the horizontal distance counts: a finger moving right (x > 0) means
			// the next day, moving left means the previous day, and zero does nothing.
			if (x > 0)
				doResult(RIGHT);
			else if (x < 0)
				doResult(LEFT);

			return true;
		}
	};

	private View.OnClickListener llMumToolsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(GestateActivity.this, MumToolsActivity.class));
		}
	};

	private View.OnClickListener llMumRecipeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GestateActivity.this, MumRecipeActivity.class);
			// Sends the currently shown day, not the server's day.
			intent.putExtra("today", today);
			startActivity(intent);
		}
	};

	private View.OnClickListener tvSettingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no due date set, shows a year/month/day picker that starts at the current date;
			// the chosen date is formatted as yyyy-MM-dd and saved through saveUnBorn.
			if(!isSetYuChan){
				hideKeyboard(v);
				TimePickerView pvTime = new TimePickerView.Builder(GestateActivity.this,
						new TimePickerView.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date, View v) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String _date = sdf.format(date);
						saveUnBorn(_date);
					}
				})
						.setType (new boolean[]{true, true, true, false, false, false})
						.isCenterLabel(false)
						.setTitleSize(16)
						.setSubmitColor(0xFFF364AA)
						.setTitleText("请先选择预产期")
						.build();
				Calendar cal = Calendar.getInstance();
				pvTime.setDate(cal);
				pvTime.show();
				return;
			}

			Intent intent = new Intent(GestateActivity.this, MumCareActivity.class);
			// Sends `subdays` as a string, so it is "0" if no check has loaded yet.
			intent.putExtra("days", ""+subdays);
			startActivity(intent);
		}
	};

	private View.OnClickListener btnReturnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Requests the user's current pregnancy state with the login uid and skey; this call alone
	 * sets up the pager position and starts loadData.
	 */
	private void loadGestate(){
		String uid = LoginUtil.getUid(this);
		String sKey = LoginUtil.getSkey(this);
		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!ErrUtil.hasError(result)) {
							Gestate gestate = EntityUtil.toGestate(result);

							today = gestate.getDays();
							tvToday.setText(DateUtil.fmtMDW(gestate.getNow()));
							// Days left come from the 280-day span: day 100 shows 180.
							tvBornDays.setText("离预产期\n"+(280 - gestate.getDays())+"天");
							// The server values are divided by 10, so a hip value of 325 shows as
							// 32.5 cm.
							tvBabyLength.setText("宝宝身长\n"+ DecimalUtil.div(gestate.getHip(), 10.0)+"cm");
							tvBabyWeight.setText("宝宝体重\n"+DecimalUtil.div(gestate.getWeight(), 10.0)+"g");
							tvBabyChange.setText(gestate.getBaby());
							tvMumChange.setText(gestate.getMother());

							// Pages are zero-based, so day 100 selects page 99; if the page
							// changes, the listener sets `today` again and calls loadMove.
							vpItems.setCurrentItem(gestate.getDays()-1);
							loadData();
						}else{
							// On an error the view falls back to day 1 on the first page.
							today = 1;
							vpItems.setCurrentItem(0);
							// A null result skips both branches, so neither the flag nor loadData
							// is touched, but the error is still handled.
							if(result != null)
								if(result.contains("2067"))
									isSetYuChan = false;
								else{
									loadData();
								}
							ErrUtil.handleError(result, GestateActivity.this);
						}
					}
				});
			}

			@Override
			public void error(final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(XPushReceiver.hasNetwork(GestateActivity.this))
							PubUtil.show(GestateActivity.this, PubUtil.ERR_GET_DATA);
						else
							PubUtil.show(GestateActivity.this, PubUtil.ERR_NO_NETWORK);
					}
				});
			}
		});
		helper.get(ApiUrl.BASE_URL + "/client/gestate/today/"+uid, "skey="+sKey);
	}

	/**
	 * Fetches the info for `today` without uid or skey and refreshes only the texts, not the pager
	 * or the next-check line.
	 */
	public void loadMove(){
		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!ErrUtil.hasError(result)){
							Gestate gestate = EntityUtil.toGestate(result);
							// The server's day number replaces the requested one.
							today = gestate.getDays();
							tvToday.setText(DateUtil.fmtMDW(gestate.getNow()));
							tvBornDays.setText("离预产期\n"+(280 - gestate.getDays())+"天");

							tvBabyLength.setText("宝宝身长\n"+ DecimalUtil.div(gestate.getHip(), 10.0)+"cm");
							tvBabyWeight.setText("宝宝体重\n"+DecimalUtil.div(gestate.getWeight(), 10.0)+"g");
							tvBabyChange.setText(gestate.getBaby());
							tvMumChange.setText(gestate.getMother());
						}else{
							ErrUtil.handleError(result, GestateActivity.this);
						}
					}
				});
			}

			@Override
			public void error(final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(XPushReceiver.hasNetwork(GestateActivity.this))
							PubUtil.show(GestateActivity.this, PubUtil.ERR_GET_DATA);
						else
							PubUtil.show(GestateActivity.this, PubUtil.ERR_NO_NETWORK);
					}
				});
			}
		});
		helper.get(ApiUrl.BASE_URL + "/client/gestate/info/"+today);
	}

	/**
	 * Fetches the user's next prenatal check; it runs only from loadGestate, either after success
	 * or after an error other than "2067".
	 */
	private void loadData(){
		String uid = LoginUtil.getUid(this);
		String sKey = LoginUtil.getSkey(this);
		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!ErrUtil.hasError(result)) {
							NextCheck nextCheck = EntityUtil.toNextCheck(result);
							if(nextCheck != null){
								tvPoint.setText(nextCheck.getPoint());
								// Milliseconds are turned into whole days by integer division by
								// 86,400,000, so a gap of 259,200,000 ms gives 3 and 2.5 days
								// gives 2; a null check leaves the old value.
								subdays = (nextCheck.getRtime() - nextCheck.getNow()) / (1000 * 3600 * 24);
								tvDays.setText("距离下次产检" + DateUtil.fmtYMD(nextCheck.getRtime()) + "还有"+subdays+"天");
							}
							if (openCare) {
								// Cleared before starting the activity so that later reloads do
								// not open it again.
								openCare = false;
								Intent intent = new Intent(GestateActivity.this, MumCareActivity.class);
								intent.putExtra("days", ""+subdays);
								startActivity(intent);
							}
						}else{
							ErrUtil.handleError(result, GestateActivity.this);
						}
					}
				});
			}

			@Override
			public void error(final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(XPushReceiver.hasNetwork(GestateActivity.this))
							PubUtil.show(GestateActivity.this, PubUtil.ERR_GET_DATA);
						else
							PubUtil.show(GestateActivity.this, PubUtil.ERR_NO_NETWORK);
					}
				});
			}
		});
		helper.get(ApiUrl.BASE_URL + "/client/mumcare/next/check/" + uid, "skey=" + sKey);
	}

	//同步预产期
	private void saveUnBorn(final String date) {
		// Posts the chosen due date and shows a loading dialog that both callbacks dismiss.
		HttpHelper helper = new HttpHelper();
		final LoadingDialog dialog = new LoadingDialog(this);
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// Only a result exactly equal to PubUtil.SUCCESS counts as saved; anything
						// else goes to the error handler.
						if (PubUtil.SUCCESS.equals(result)) {
							isSetYuChan = true;
							PubUtil.show(GestateActivity.this, "设置成功");
							// MumCareActivity opens once loadData has the days to the next check.
							openCare = true;
							// Reloads everything, which in turn reaches loadData and opens the
							// care screen.
							loadGestate();
						}else{
							ErrUtil.handleError(result, GestateActivity.this);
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
						if(XPushReceiver.hasNetwork(GestateActivity.this))
							PubUtil.show(GestateActivity.this, PubUtil.ERR_GET_DATA);
						else
							PubUtil.show(GestateActivity.this, PubUtil.ERR_NO_NETWORK);
					}
				});
			}
		});
		String uid = LoginUtil.getUid(this);
		String sKey = LoginUtil.getSkey(this);
		// The date string arrives in yyyy-MM-dd form from the picker.
		String args = "uid="+uid+"&date="+date;
		helper.post(ApiUrl.BASE_URL + "/client/user/unborn/set", args, "skey="+sKey);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; onPause ends it, so the two calls must
		// stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
