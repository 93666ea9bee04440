/*
 * Shows recipe suggestions keyed by a day number, paged in both directions. The time field is the
 * day sent in GET .../recipe/list/<time>; onCreate seeds it from the "today" extra. After each
 * load, min and max hold the days of the adapter's first and last entries. onRefresh moves the
 * cursor back from min, onLoadMore moves it forward to max, and the success callback passes the
 * items with a row position to BeforeDataHandler. isOk lets only one request run at a time and is
 * reset in both callbacks.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.RecipeItemAdapter;
import com.eltevik.club.client.entity.Recipe;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.BeforeDataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 食谱建议
 */
public class MumRecipeActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private XListView lvDataWidget = null;		// 数据列表
	private TextView tvEmptyData;	// 提示信息
	private RecipeItemAdapter dataAdapter;   // 适配器
	
	private boolean isOk = true;  // 是否可以修改数据
	/**
	 * Day cursor for the next request; 0 also means the adapter is cleared first.
	 */
	private long time = 0;   // 刷新数据时间
	/**
	 * Days of the first and last entries in the adapter, updated after every successful load.
	 */
	private int min = 0;
	private int max = 0;
	
	// 返回按钮
	private ImageButton btnReturn;
	
	/**
	 * 返回设置
	 */
	private View.OnClickListener btnReturnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
			}
	};
	
	/**
	 * Activity创建事件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mum_recipe);
		
		time = getIntent().getIntExtra("today", 0);
		// Step back one day: today 5 gives time 4 and a first request of .../recipe/list/4. An
		// absent extra leaves 0.
		time = (time > 0) ? (time - 1) : time;
		
		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(btnReturnListener);
		
		lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
		tvEmptyData = (TextView) findViewById(R.id.tv_empty);
		dataAdapter = new RecipeItemAdapter(this, new ArrayList<Recipe>(0), lvDataWidget);
		dataAdapter.setActivity(this);
		lvDataWidget.setAdapter(dataAdapter);
		
		// 初始化列表
		initListView();
		// 加载数据
		loadData("more");
		showStatusBar();
	}
	
	
	private void initListView() {  // 初始化列表
		lvDataWidget.setPullRefreshEnable(true);
		lvDataWidget.setPullLoadEnable(true);
		lvDataWidget.setAutoLoadEnable(true);
		lvDataWidget.setXListViewListener(this);	
	}
	
	private void loadData(final String flag) {  // 加载数据
		
		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
				@Override
				public void success(final String result) {
					runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 实体类
								List<Recipe> datas = EntityUtil
										.toRecipeList(result);
								
								// 待刷新位置
								int position = 0;
								// Position for BeforeDataHandler: 0 for a load from the start,
								// else the index of the last new item. For example, 7 items give
								// 6, and an empty list gives -1, clamped to 0.
								if(time == 0) position = 0;
								else if (datas != null) position = datas.size() - 1;
								else position = 1;
								if(position < 0) position = 0;
								
								BeforeDataHandler.handle(dataAdapter, lvDataWidget, datas, MumRecipeActivity.this, flag, time,position);
								if(datas.size() > 0) {
									// 刷新时间/孕育日期
									time = datas.get(datas.size() - 1).getDays();
									tvEmptyData.setVisibility(View.GONE);
								} else
									if(time == 0) tvEmptyData.setVisibility(View.VISIBLE);
									else tvEmptyData.setVisibility(View.GONE);
								
								// The range is read from the adapter's whole list, not just this
								// reply, so it covers every loaded page.
								List<Recipe> data = dataAdapter.getDatas();
								if(data != null && data.size() > 0) {
									min = data.get(0).getDays();
									max = data.get(data.size()-1).getDays();
								}
									
								// 停止刷新
								stopLoad();
								isOk = true;
							}
					});
				
				}
				@Override
				public void error(String error) {
					runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(!XPushReceiver.hasNetwork(MumRecipeActivity.this))
									PubUtil.show(MumRecipeActivity.this,PubUtil.ERR_NO_NETWORK);
								else
									PubUtil.show(MumRecipeActivity.this,PubUtil.ERR_GET_DATA);
								
								// 停止刷新
								stopLoad();
								isOk = true;
							}
					});
				}
			});
		
		// 初始化数据
		if(time == 0) {
			// Loading from day 0 drops earlier items and re-enables load-more.
			lvDataWidget.setPullLoadEnable(true);
			dataAdapter.clear();
		}
		
		// 加载数据
		helper.get(ApiUrl.BASE_URL + "/client/recipe/list/"+time);
	}

	@Override
	public void onRefresh() {
		if(isOk){
			isOk = false;
			// Example: min 25 gives time 14, so the request starts 11 days before the first shown
			// entry. min 10 or below falls back to 0, which clears the list.
			if(min <= 10)
				time = 0;
			else
				time = min-11;
			loadData("refresh");
		}
	}

	@Override
	public void onLoadMore() {
		if(isOk){
			isOk = false;
			// Continue from the day of the last loaded entry.
			time = max;
			loadData("more");
		}
	}
	
	/**
	 * 停止刷新
	 */
	private void stopLoad() {
		lvDataWidget.stopRefresh();
		lvDataWidget.stopLoadMore();
	}
	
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
	
}
