/*
 * Shows pregnancy progress for one day from 1 to 365: header figures plus a baby list and a mother
 * list of knowledge items for that day. loadBreed fetches the user's current day and moves the day
 * pager to it. Selecting a pager page, or a fling passed to doResult, changes today and calls
 * loadMove, which fetches that day's figures and then starts loadBabyData and loadMotherData.
 * Those two post to the knowledge endpoint, fill their adapters, and stretch each list to its full
 * content height with countHeight. Either list's completion closes both lists' bars through
 * stopLoad.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.KnowledgeItemAdapter;
import com.eltevik.club.client.adapter.WeekDayItemAdapter;
import com.eltevik.club.client.entity.Breed;
import com.eltevik.club.client.entity.Knowledge;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

public class BreedActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private long subdays = 0;
	
	/** 孕育时间软件 */
	private TextView tvDays;
	/** 孕育时间硬件 */
	private TextView tvPoint;
	/** 当前时间 */
	private TextView tvToday;
	/** 距离宝宝出生 */
	private TextView tvBornDays;
	/** 宝宝身长 */
	private TextView tvBabyLength;
	/** 宝宝体重 */
	private TextView tvBabyWeight;
	/** 宝宝变化 */
	private TextView tvBabyChange;
	/** 妈妈相随 */
	private TextView tvMumChange;
	/** 知识提示 */
	private TextView tvKnowledge;
	/*** 宝宝 ***/
	/** 宝宝数据 */
	private XListView lvBabyWidget = null;
	/** 宝宝基本数据适配器 */
	private KnowledgeItemAdapter dataBabyAdapter;
	/** 没有宝宝数据 */
	private TextView tvEmptyBaby;
	/** 宝宝是否OK */
	private boolean isBabyOk = true;
	private long btime = 0;
	/** 更多宝宝 */
	private TextView tvMoreBaby;
	/*** 妈妈 ***/
	/** 妈妈数据 */
	private XListView lvMotherWidget = null;
	/** 妈妈基本数据适配器 */
	private KnowledgeItemAdapter dataMotherAdapter;
	/** 没有妈妈数据 */
	private TextView tvEmptyMother;
	/** 妈妈是否OK */
	private boolean isMotherOk = true;
	private long mtime = 0;
	/** 更多妈妈 */
	private TextView tvMoreMother;
	/** 返回 */
	private ImageButton btnReturn;
	
	/** 当前所在天 */
	private int today;
	
	/** 手势滑动监听 */
	private GestureDetector gestureDetector;
	private ViewPager vpItems;
	/**
	 * Direction codes that onFling passes to doResult: RIGHT steps today forward by one day, LEFT
	 * steps it back by one.
	 */
	final int RIGHT = 0;
	final int LEFT = 1;
	
	WeekDayItemAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_breed);

		gestureDetector = new GestureDetector(BreedActivity.this,
				onGestureListener);
		
		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		// 返回
		btnReturn.setOnClickListener(btnReturnListener);
		
		/** 固定区域 */
		tvDays = (TextView) findViewById(R.id.tv_days);
		tvPoint = (TextView) findViewById(R.id.tv_point);
		tvToday = (TextView) findViewById(R.id.tv_today);
		tvBornDays = (TextView) findViewById(R.id.tv_born_days);
		tvBabyLength = (TextView) findViewById(R.id.tv_baby_length);
		tvBabyWeight = (TextView) findViewById(R.id.tv_baby_weight);
		tvBabyChange = (TextView) findViewById(R.id.tv_baby_change);
		tvMumChange = (TextView) findViewById(R.id.tv_mum_fellow);
		tvKnowledge = (TextView) findViewById(R.id.tv_knowledge);
		
		/** 宝宝区域 */
		
		tvEmptyBaby = (TextView) findViewById(R.id.tv_empty_baby);
		lvBabyWidget = (XListView) findViewById(R.id.lv_baby_widget);
		// Both knowledge lists start empty and are filled only after a loadMove request succeeds.
		dataBabyAdapter = new KnowledgeItemAdapter(BreedActivity.this, new ArrayList<Knowledge>(0), lvBabyWidget);
		lvBabyWidget.setAdapter(dataBabyAdapter);
		
		/** 妈妈区域 */
		
		tvEmptyMother = (TextView) findViewById(R.id.tv_empty_mother);
		lvMotherWidget = (XListView) findViewById(R.id.lv_mother_widget);
		dataMotherAdapter = new KnowledgeItemAdapter(BreedActivity.this, new ArrayList<Knowledge>(0), lvMotherWidget);
		lvMotherWidget.setAdapter(dataMotherAdapter);
		
		tvMoreBaby = (TextView) findViewById(R.id.tv_more_baby);
		tvMoreMother = (TextView) findViewById(R.id.tv_more_mother);

		// 宝宝、妈妈区域，更多
		tvMoreBaby.setOnClickListener(tvMoreBabyListener);
		tvMoreMother.setOnClickListener(tvMoreMotherListener);
		
		// loadBreed is started before initWeekDay, yet its callback reads vpItems, which
		// initWeekDay assigns; that callback therefore has to run after onCreate has finished.
		initListView();
		//初始化界面
		loadBreed();
		
		//初始化周
		initWeekDay();
		
		showStatusBar();
	}
	
	/**
	 * Both lists accept pull and auto-load gestures and report them to this activity, but
	 * onRefresh and onLoadMore are empty, so those gestures start no request.
	 */
	private void initListView() {
		lvMotherWidget.setPullRefreshEnable(true);
		lvMotherWidget.setPullLoadEnable(true);
		lvMotherWidget.setAutoLoadEnable(true);
		lvMotherWidget.setXListViewListener(this);
		

		lvBabyWidget.setPullRefreshEnable(true);
		lvBabyWidget.setPullLoadEnable(true);
		lvBabyWidget.setAutoLoadEnable(true);
		lvBabyWidget.setXListViewListener(this);
	}
	
	
	/**
	 * 初始化周数据
	 */
	private void initWeekDay() {

		// Builds 367 entries: an empty string, then "第1天" to "第365天", then another empty string.
		List<String> sourceData = new ArrayList<String>();
		sourceData.add("");
		for (int i = 1; i <= 365; i++) {
			sourceData.add("第" + i + "天");
		}
		sourceData.add("");

		vpItems = (ViewPager) findViewById(R.id.vp_items);
		WeekDayItemAdapter adapter = new WeekDayItemAdapter(
				vpItems, sourceData, 1);
		vpItems.setAdapter(adapter);

		// The listener below is registered after configViewPager, and moving the pager later fires
		// it.
		adapter.configViewPager();
		vpItems.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only positions 0 to 364 count as days, mapped to position + 1; for example page
				// 29 selects day 30. Any other position is ignored.
				if(position >= 0 && position < 365) {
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
	
	/**
	 * 滑动结果处理
	 * @param action
	 */
	public void doResult( int action) {        
        // today is not clamped here, so LEFT from day 1 asks loadMove for day 0; a successful
        // reply then overwrites today with the server's days.
        switch (action) {
        case RIGHT: // 向右滑动
            today ++ ;// 向右切换
            loadMove();
            break;
        case LEFT: // 向左滑动
            today --;// 向左切换
            loadMove();
            break;
        default:
            break;
        }
    }
	
	/**
	 * 孕育信息
	 */
	private void loadBreed() {
		// The user id goes into the URL path and the session key into the query parameters.
		String uid = LoginUtil.getUid(BreedActivity.this);
		String skey = LoginUtil.getSkey(BreedActivity.this);
		
		HttpHelper helper = new HttpHelper();
		helper.setCallBack( new HttpCallBack() {
			
			@Override
			public void success(final String result) {
				runOnUiThread( new Runnable() {
					
					@Override
					public void run() {
						// The reply is parsed only when ErrUtil finds no error. The header texts
						// come straight from the Breed record; for example, a height of 25 shows
						// as "宝宝身长\n25cm".
						if (!ErrUtil.hasError(result)) {
							Breed record = EntityUtil.toBreed(result);
							
							today = record.getDays() ;
							
							tvToday.setText(DateUtil.fmtMDW(record.getNow()));
							tvBornDays.setText("距离宝宝生日\n" + record.getBirth() + "天");
							tvBabyLength.setText("宝宝身长\n" + record.getHeight() + "cm");
							tvBabyWeight.setText("宝宝体重\n" + record.getWeight() + "kg");
							tvBabyChange.setText(record.getBaby());
							tvMumChange.setText(record.getMother());
							tvKnowledge.setText(record.getKnowledge());
							
							// If the page changes, onPageSelected calls loadMove, and that call is
							// what fills the baby and mother lists; when the pager already stands
							// on that page (item 3, day 4) nothing fires, so it is called here.
							if (vpItems.getCurrentItem() == record.getDays() - 1) {
								loadMove();
							}
							// The pager page is the day minus one, so day 30 moves the pager to
							// page 29; a real page change fires onPageSelected, which calls
							// loadMove.
							vpItems.setCurrentItem(record.getDays() -1);
						} else {
							// On an error reply the screen falls back to day 1 (page 0) before
							// ErrUtil handles the error; if page 0 is already shown, no list load
							// follows.
							today = 1 ;
							
							vpItems.setCurrentItem(0);
							ErrUtil.handleError(result, BreedActivity.this);
						}
					}
				});
			}
			
			@Override
			public void error(final String error) {
				runOnUiThread( new Runnable() {
					
					@Override
					public void run() {
						// The message depends on whether a network is available: a data error if
						// one is, no network otherwise.
						if (XPushReceiver.hasNetwork(BreedActivity.this)) {
							PubUtil.show(BreedActivity.this, PubUtil.ERR_GET_DATA);
						} else {
							PubUtil.show(BreedActivity.this, PubUtil.ERR_NO_NETWORK);
						}
					}
				});
			}
		});
		
		String params = "skey=" + skey;
		helper.get(ApiUrl.BASE_URL + "/client/breed/today/" + uid, params);
	}
	
	/**
	 * 显示移动
	 */
	public void loadMove() {
		// Fetches the figures for today from the days endpoint. On success the header is refilled
		// and today is set to the day in the reply, which then drives both list loads. The lists
		// therefore follow the server's day even when it differs from the one requested. The pager
		// is not moved here.
		HttpHelper helper = new HttpHelper();
		helper.setCallBack( new HttpCallBack() {
			
			@Override
			public void success(final String result) {
				runOnUiThread( new Runnable() {
					
					@Override
					public void run() {
						if (!ErrUtil.hasError(result)) {
							Breed record = EntityUtil.toBreed(result);
							
							today = record.getDays() ;
							
							tvToday.setText(DateUtil.fmtMDW(record.getNow()));
							tvBornDays.setText("距离宝宝生日\n" + record.getBirth() + "天");
							tvBabyLength.setText("宝宝身长\n" + record.getHeight() + "cm");
							tvBabyWeight.setText("宝宝体重\n" + record.getWeight() + "kg");
							tvBabyChange.setText(record.getBaby());
							tvMumChange.setText(record.getMother());
							tvKnowledge.setText(record.getKnowledge());
							
							// Both lists use the "more" flag and run as separate requests;
							// whichever finishes calls stopLoad for both.
							loadBabyData("more", today);
							loadMotherData("more", today);
						} else {
							ErrUtil.handleError(result, BreedActivity.this);
						}
					}
				});
			}
			
			@Override
			public void error(final String error) {
				runOnUiThread( new Runnable() {
					
					@Override
					public void run() {
						if (XPushReceiver.hasNetwork(BreedActivity.this)) {
							PubUtil.show(BreedActivity.this, PubUtil.ERR_GET_DATA);
						} else {
							PubUtil.show(BreedActivity.this, PubUtil.ERR_NO_NETWORK);
						}
					}
				});
			}
		});
		
		String uid = LoginUtil.getUid(BreedActivity.this);
		String skey = LoginUtil.getSkey(BreedActivity.this);
		
		String params = "skey=" + skey;
		helper.get(ApiUrl.BASE_URL + "/client/breed/days/" + today + "/" + uid, params);
	}
	
	/**
	 * 计算高度
	 * 
	 * @param adapter 适配器
	 */
	public void countHeight(Adapter adapter, XListView xListView) {
		// Sums the measured height of a freshly built view for every adapter row and sets that sum
		// as the list's height, so the list is as tall as all its rows. For example, three rows of
		// 120px give 360px. measure(0, 0) passes UNSPECIFIED specs, so each row takes its natural
		// size.
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View temp = adapter.getView(i, null, xListView);
			// 计算子项View 的宽高
			temp.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += temp.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = xListView.getLayoutParams();
		// The width is forced to MATCH_PARENT whatever the layout set, and only the height comes
		// from the sum.
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;

		params.height = totalHeight;

		xListView.setLayoutParams(params);
	}
	
	// 更多宝宝
	private View.OnClickListener tvMoreBabyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Opens the full baby-area knowledge list for the day currently held in today, with
			// the same area, cate and days values as loadBabyData's request.
			Intent intent = new Intent(BreedActivity.this,
					KnowledgeListActivity.class);
			intent.putExtra("title", "宝宝区");
			intent.putExtra("area", "baby");
			intent.putExtra("cate", "born");
			intent.putExtra("days", today);
			startActivity(intent);
		}
	};

	// 更多妈妈
	private View.OnClickListener tvMoreMotherListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Same as the baby link but with the mother area and title.
			Intent intent = new Intent(BreedActivity.this,
					KnowledgeListActivity.class);
			intent.putExtra("title", "妈妈区");
			intent.putExtra("area", "mother");
			intent.putExtra("cate", "born");
			intent.putExtra("days", today);
			startActivity(intent);
		}
	};
	
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Only the horizontal distance decides the direction; a fling with no horizontal
			// travel changes nothing, yet it is still reported as consumed.
			float distanceX = e2.getX() - e1.getX();
			float distanceY = e2.getY() - e1.getY();
			if (distanceX > 0) {
				doResult(RIGHT);
			} else if (distanceX < 0) {
				doResult(LEFT);
			}
			return true;
		}
	};
	
	private void loadBabyData(final String flag, final int days) {
		// The empty text is hidden and the adapter cleared before the request, so old rows vanish
		// while the new day loads.
		tvEmptyBaby.setVisibility(View.GONE);
		dataBabyAdapter.clear();
		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
			
			@Override
			public void success(final String result) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						List<Knowledge> datas = EntityUtil.toKnowledgeList(result);
						// The list is resized after DataHandler has filled the adapter. The empty
						// text then follows the size of the parsed list: zero items shows it,
						// anything more hides it.
						DataHandler.handle(dataBabyAdapter, lvBabyWidget, datas, BreedActivity.this, flag, mtime);
						countHeight(dataBabyAdapter, lvBabyWidget);
						
						if (datas.size() > 0) {
							tvEmptyBaby.setVisibility(View.GONE);
						} else {
							tvEmptyBaby.setVisibility(View.VISIBLE);
						}
						stopLoad();
						
						isBabyOk = true;
					}
				});
			}
			
			@Override
			public void error(final String error) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Unlike the header requests, a failure here always shows the data error
						// and does not check the network.
						PubUtil.show(BreedActivity.this, PubUtil.ERR_GET_DATA);
						stopLoad();
						
						isBabyOk = true;
					}
				});
				
			}
		});
		
		// Re-enables paging on the baby list and clears the baby adapter.
		lvBabyWidget.setPullLoadEnable(true);
		dataBabyAdapter.clear();
		
		// Sent as a form body; for day 30 it is area=baby&cate=born&days=30.
		String params = "area=baby&cate=born&days=" + days;
		helper.post(ApiUrl.BASE_URL + "/client/knowledge/home", params);
	}
	
	/**
	 * Mirrors loadBabyData for the mother list: same endpoint and cate, area=mother, with its own
	 * adapter, list and empty text.
	 */
	private void loadMotherData(final String flag, final int days) {
		tvEmptyMother.setVisibility(View.GONE);
		dataMotherAdapter.clear();
	
		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
			
			@Override
			public void success(final String result) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						List<Knowledge> datas = EntityUtil.toKnowledgeList(result);
						DataHandler.handle(dataMotherAdapter, lvMotherWidget, datas, BreedActivity.this, flag, mtime);
						// Resizing here keeps the mother list at full height too.
						countHeight(dataMotherAdapter, lvMotherWidget);
						if (datas.size() > 0) {
							tvEmptyMother.setVisibility(View.GONE);
						} else {
							tvEmptyMother.setVisibility(View.VISIBLE);
						}
						stopLoad();
						
						isMotherOk = true;
					}
				});
			}
			
			@Override
			public void error(final String error) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						PubUtil.show(BreedActivity.this, PubUtil.ERR_GET_DATA);
						stopLoad();
						
						isMotherOk = true;
					}
				});
				
			}
		});
		
		lvMotherWidget.setPullLoadEnable(true);
		dataMotherAdapter.clear();
		
		// For day 30 the body is area=mother&cate=born&days=30.
		String params = "area=mother&cate=born&days=" + days;
		helper.post(ApiUrl.BASE_URL + "/client/knowledge/home", params);
	}
	
	/**
	 * @see com.eltevik.club.client.widget.XListView.IXListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * @see com.eltevik.club.client.widget.XListView.IXListViewListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * 关闭刷新条
	 */
	private void stopLoad() {
		// Closes the bars on both lists, because the baby and mother callbacks each call this when
		// their own request ends.
		lvMotherWidget.stopRefresh();
		lvMotherWidget.stopLoadMore();
		
		lvBabyWidget.stopRefresh();
		lvBabyWidget.stopLoadMore();
	}
	
	private View.OnClickListener btnReturnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			finish();
		}
	};
	

	/**
	 * @see com.eltevik.club.client.activity.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
	}
	
	/**
	 * @see com.eltevik.club.client.activity.BaseActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
}
