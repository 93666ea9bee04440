/*
 * Shows the logged-in user's pregnancy-care list with pull-to-refresh and load-more paging.
 * onCreate shows the "days" extra, wires an empty adapter to the list and makes the first loadData
 * call. loadData sends a GET for the user's list, using the time field as a paging cursor. Its
 * callbacks hand the parsed items to DataHandler on the UI thread. The isOk flag, shared by
 * onRefresh, onLoadMore and both callbacks, keeps a second pull from starting while one is
 * pending.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.MumCareItemAdapter;
import com.eltevik.club.client.entity.MumCare;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 孕期提醒
 */
public class MumCareActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private XListView lvDataWidget = null;		// 数据列表
	private TextView tvEmptyData;	// 提示信息
	private TextView tvSegNum;	// 孕期段
	/**
	 * Raw string from the intent, shown as-is in tvSegNum; "0" when the extra is absent.
	 */
	private String days;	// 孕期天数
	private MumCareItemAdapter dataAdapter;   // 适配器
	
	/**
	 * Cleared when a pull starts and set again in both callbacks, so pulls made while a request is
	 * pending are ignored.
	 */
	private boolean isOk = true;  // 是否可以修改数据
	/**
	 * Paging cursor: 0 means load from the start, otherwise the ctime of the last item received,
	 * sent as an extra path segment.
	 */
	private long time = 0;   // 刷新数据时间
	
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
		setContentView(R.layout.activity_mum_care);
		
		// 获取孕期
		days = getIntent().getStringExtra("days");
		
		if(days == null) days = "0";
		
		tvSegNum = (TextView) findViewById(R.id.tv_seg_num);
		tvSegNum.setText(days);
		
		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(btnReturnListener);
		
		lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
		tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);
		dataAdapter = new MumCareItemAdapter(this, new ArrayList<MumCare>(0), lvDataWidget);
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
	
	/**
	 * flag is passed through untouched to DataHandler; the request URL is built from uid and the
	 * current time below.
	 */
	private void loadData(final String flag) {  // 加载数据
		String uid  = LoginUtil.getUid(this);
		String skey = LoginUtil.getSkey(this);
		// Hide the empty hint before each request; the success path shows it again only when the
		// very first page comes back empty.
		tvEmptyData.setVisibility(View.GONE);
		
		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 实体类
						List<MumCare> datas = EntityUtil
								.toMumCareList(result);
						
						// DataHandler is given time before it is advanced below, so it sees the
						// cursor this request used.
						DataHandler.handle(dataAdapter, lvDataWidget, datas, MumCareActivity.this, flag, time);
						// For example, if the last item has ctime 1500, the next load-more
						// requests .../mumcare/list/<uid>/1500. An empty reply while time is still
						// 0 means there is nothing at all, so the hint is shown.
						if(datas.size() > 0)
							// 刷新时间/孕育日期
							time = datas.get(datas.size() - 1).getCtime();
						else
							if(time == 0) tvEmptyData.setVisibility(View.VISIBLE);
							else tvEmptyData.setVisibility(View.GONE);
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
						// Picks the message by network state so a missing connection is reported
						// apart from a server failure.
						if(!XPushReceiver.hasNetwork(MumCareActivity.this))
							PubUtil.show(MumCareActivity.this,PubUtil.ERR_NO_NETWORK);
						else
							PubUtil.show(MumCareActivity.this,PubUtil.ERR_GET_DATA);
						
						// 停止刷新
						stopLoad();
						isOk = true;
					}
				});
			}
		});
		
		// 初始化数据
		String param;
		// First page: clear old items, re-enable load-more and send no cursor, giving
		// .../mumcare/list/<uid>.
		if(time == 0) {
			lvDataWidget.setPullLoadEnable(true);
			dataAdapter.clear();
			param = "";
		} else {
			param = "/"+time;
		}
		
		// 加载数据
		helper.get(ApiUrl.BASE_URL + "/client/mumcare/list/"+uid+param,"skey="+skey);
	}

	@Override
	public void onRefresh() {
		if(isOk){
			isOk = false;
			// Reset the cursor so loadData clears the adapter and fetches from the start.
			time = 0;
			loadData("refresh");
		}
	}

	@Override
	public void onLoadMore() {
		if(isOk){
			isOk = false;
			// time is left at the last ctime, so the request continues after the last item shown.
			loadData("more");
		}
	}
	
	/**
	 * 停止刷新
	 */
	private void stopLoad() {
		// Stops both indicators, since either kind of pull may have started the request.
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
