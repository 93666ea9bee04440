/*
 * Shows an "eat" or "do" list, chosen by the intent extra "cate" (any value other than "eat" means
 * do), under a title taken from the extra "title". A row of category TextViews is built from a
 * category-list request, with "全部" (all) first and highlighted. Tapping a category highlights it,
 * resets paging and reloads. Loading uses a ctime cursor in time, and isOk keeps refresh and
 * load-more from overlapping. The callbacks switch to the UI thread before they update views.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.TabooItemAdapter;
import com.eltevik.club.client.entity.Taboo;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宜忌
 * 
 */
public class TabooActivity extends BaseActivity implements XListView.IXListViewListener {

	// 数据列表
	private XListView lvDataWidget = null;
	// 界面展示文本条目
	private TabooItemAdapter dataAdapter;
	// 是否请求结束
	private boolean isOk = true;
	// 时间
	private long time = 0;
	
	private TextView tvTitle;
	private LinearLayout llMenus;
	private TextView tvEmptyData;
	/**
	 * Either "eat" or "do", fixed in onCreate; it selects both the category endpoint and the list
	 * endpoint.
	 */
	private String flag;
	private ImageButton btnReturn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// 设置布局
		setContentView(R.layout.activity_taboo);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getIntent().getStringExtra("title"));
		// Any cate extra other than "eat", including a missing one, selects "do".
		flag = "eat".equals(getIntent().getStringExtra("cate")) ? "eat" : "do";
		
		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(btnReturnListener);
		
		llMenus = (LinearLayout) findViewById(R.id.ll_menus);
		
		lvDataWidget = (XListView)findViewById(R.id.lv_data_widget);
		
		tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);
		
		// 设置适配器
		dataAdapter = new TabooItemAdapter(this, new ArrayList<Taboo>(0), lvDataWidget);
		lvDataWidget.setAdapter(dataAdapter);
		
		// 初始化列表
		initListView();
		
		// 加载菜单
		loadMenus();
		
		// 加载数据
		loadData("more");
		
		//沉浸式状态栏
		showStatusBar();
	}
	
	/**
	 * 初始化列表
	 */
	private void initListView() {
		// 设置拉动刷新和加载
		lvDataWidget.setPullRefreshEnable(true);
		lvDataWidget.setPullLoadEnable(true);
		lvDataWidget.setAutoLoadEnable(true);
		
		// 刷新和加载事件
		lvDataWidget.setXListViewListener(this);
	}
	
	/**
	 * Mirrors the TextViews added to llMenus so a click can recolour all of them; both are cleared
	 * together.
	 */
	private List<TextView> menuList = new ArrayList<TextView>(8);
	/**
	 * An empty value means all categories.
	 */
	private String cate = "";
	
	/**
	 * 菜单点击事件
	 */
	private View.OnClickListener tvMenuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the same string as the text, because addMenu sets both.
			String str = v.getTag().toString();
			if (str != null) {
				TextView temp;
				for (int i = 0; i < menuList.size(); i++) {
					temp = menuList.get(i);
					// The tapped item gets the highlight colour and every other item gets the
					// normal colour.
					if (str.equals(temp.getText())) {
						temp.setTextColor(0xFFF264AB);
					} else {
						temp.setTextColor(0xFF333333);
					}
				}
				
				// Resetting the cursor makes loadData clear the list and fetch the first page for
				// the new category.
				time = 0;
				cate = "全部".equals(str) ? "" : str;
				
				//加载数据
				loadData("more");
			}
		}
	};
	
	/**
	 * 加载菜单
	 */
	private void loadMenus() {
		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				// 执行在UI线程中
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject obj = new JSONObject(result);
							// Only a reply of type CateList rebuilds the menu row.
							if ("CateList".equals(obj.getString("type"))) {
								JSONArray menus = obj.getJSONArray("value");
								
								// The old views and menuList are both cleared so a second load
								// does not duplicate items.
								llMenus.removeAllViews();
								menuList.clear();
								
								// "全部" always comes first and starts highlighted, matching the
								// initial empty cate.
								addMenu(llMenus, "全部", 0xFFF264AB);
								if (menus != null && menus.length() > 0) {
									for (int i = 0; i < menus.length(); i++) {
										addMenu(llMenus, menus.getString(i), 0xFF333333);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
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
						if (XPushReceiver.hasNetwork(TabooActivity.this)) {
							PubUtil.show(TabooActivity.this, PubUtil.ERR_GET_DATA);
						} else {
							PubUtil.show(TabooActivity.this, PubUtil.ERR_NO_NETWORK);
						}
					}
				});
			}
		});

		String url = null;
		// The endpoint follows flag, and any value other than "do" falls to the eat list.
		if ("do".equals(flag)) {
			url = ApiUrl.BASE_URL + "/client/taboo/do/cate/list";
		} else {
			url = ApiUrl.BASE_URL + "/client/taboo/eat/cate/list";
		}
		helper.get(url);
	}
	
	/**
	 * Builds one wrap-content menu item, centred vertically, with 16px/10px padding and 16sp text.
	 * The label is stored as its tag for the click handler.
	 */
	private void addMenu(LinearLayout menus, String str, int color) {
		TextView tvMenu = new TextView(this);
		tvMenu.setText(str);
		LinearLayout.LayoutParams layoutParam = 
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.gravity = Gravity.CENTER_VERTICAL;
		tvMenu.setLayoutParams(layoutParam);
		tvMenu.setPadding(16, 10, 16, 10);
		tvMenu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvMenu.setTextColor(color);
		tvMenu.setOnClickListener(tvMenuListener);
		tvMenu.setTag(str);
		
		// Added to menuList so the click handler can find it when recolouring.
		menuList.add(tvMenu);
		
		menus.addView(tvMenu);
	}
	
	/**
	 * 加载数据
	 * 
	 * @param flag 刷新标记
	 */
	private void loadData(final String flag) {
		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				// 执行在UI线程中
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 处理
						List<Taboo> datas = EntityUtil.toTabooList(result);
						DataHandler.handle(dataAdapter, lvDataWidget, datas, 
								TabooActivity.this, flag, time);
						
						// Unlike the doctor list, this hides the empty label when data arrives.
						if (datas.size() > 0) {
							tvEmptyData.setVisibility(View.GONE);
							// The cursor moves to the last item's ctime. For example, if the last
							// entry has ctime 1200, the next load-more posts cate=...&ctime=1200.
							time = datas.get(datas.size() - 1).getCtime();
						} else if (time == 0) {
							tvEmptyData.setVisibility(View.VISIBLE);
						} else {
							tvEmptyData.setVisibility(View.GONE);
						}
						
						// 停止
						stopLoad();
						
						// 请求结束
						isOk = true;
					}
				});
			}
			@Override
			public void error(String result) {
				// 执行在UI线程中
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 提示
						if (XPushReceiver.hasNetwork(TabooActivity.this)) {
							PubUtil.show(TabooActivity.this, PubUtil.ERR_GET_DATA);
						} else {
							PubUtil.show(TabooActivity.this, PubUtil.ERR_NO_NETWORK);
						}
						// 停止
						stopLoad();
						// 请求结束
						isOk = true;
					}
				});
			}
		});

		// 参数
		String param = "cate="+cate;
		// A fresh query sends no ctime at all, enables pull-load again and clears the adapter
		// before the reply arrives.
		if (time == 0) {
			lvDataWidget.setPullLoadEnable(true);
			dataAdapter.clear();
		} else {
			param += "&ctime="+time;
		}

		String url = null;
		// this.flag is needed here because the parameter flag is the refresh mark handed to
		// DataHandler.
		if ("eat".equals(this.flag)) {
			url = ApiUrl.BASE_URL + "/client/taboo/eat/list";
		} else {
			url = ApiUrl.BASE_URL + "/client/taboo/do/list";
		}
		// null is passed as the third argument.
		helper.post(url, param, null);
	}
	
	/**
	 * 刷新事件
	 */
	@Override
	public void onRefresh() {
		// 刷新
		if (isOk) {
			// The guard is cleared before the request so overlapping gestures are ignored until a
			// callback sets it again.
			isOk = false;
			// Refresh restarts from the first page of the current category.
			time = 0;
			// 加载数据
			loadData("refresh");
		}
	}
	
	/**
	 * 更多事件
	 */
	@Override
	public void onLoadMore() {
		// 刷新
		if (isOk) {
			// Load-more keeps the cursor and continues after the last item shown.
			isOk = false;
			// 加载数据
			loadData("more");
		}
	}
	
	/**
	 * 停止请求
	 */
	private void stopLoad() {
		// Both indicators are stopped, since either gesture may have started the request.
		lvDataWidget.stopRefresh();
		lvDataWidget.stopLoadMore();
	}
	
	private View.OnClickListener btnReturnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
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
