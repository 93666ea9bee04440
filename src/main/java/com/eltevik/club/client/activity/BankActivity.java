/*
 * Shows a pull-to-refresh list of banks fetched from the server and hands the tapped bank back to
 * the calling screen. onCreate wires the list and starts the first load. onRefresh and onLoadMore
 * start further loads only while isOk is true. loadData's success or error callback sets isOk back
 * to true and closes the list's refresh and load-more bars. A tap finishes the screen with result
 * code 200 and the chosen name in the "result" extra, while the back button finishes it with no
 * result set.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.BankItemAdapter;
import com.eltevik.club.client.entity.Bank;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择银行
 */
public class BankActivity extends BaseActivity implements XListView.IXListViewListener{

	/** 拉到顶部刷新控件 */
	private XListView lvDataWidget = null;
	/** 基本数据适配器 */
	private BankItemAdapter dataAdapter;
	/** 没有数据 */
	private TextView tvEmptyData;
	/** 返回 */
	private ImageButton btnReturn;
	/** 是否加载完成 */
	private boolean isOk = true;
	/**
	 * Passed unchanged to DataHandler.handle with each response; it starts at 0 and this class
	 * only ever resets it to 0, on a pull-to-refresh, so every load here passes 0.
	 */
	private long time = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank);
		
		lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
		tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);
		
		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		// 返回
		btnReturn.setOnClickListener(btnReturnListener);
		
		// The adapter starts with an empty list; rows appear only after a response has gone
		// through DataHandler.handle.
		dataAdapter = new BankItemAdapter(BankActivity.this, new ArrayList<Bank>(0), lvDataWidget);
		lvDataWidget.setAdapter(dataAdapter);
		lvDataWidget.setOnItemClickListener(itemClickListener);

		initListView();

		// The first load uses the "more" flag, not "refresh"; like a gesture it sets isOk to false,
		// so a pull gesture cannot start a second request while this one is still in flight.
		isOk = false;
		loadData("more");
		
		showStatusBar();
	}
	
	/**
	 * Enables pull-to-refresh, pull-to-load and auto-load and registers this activity, so
	 * onRefresh and onLoadMore start every load after the first one.
	 */
	private void initListView() {
		lvDataWidget.setPullRefreshEnable(true);
		lvDataWidget.setPullLoadEnable(true);
		lvDataWidget.setAutoLoadEnable(true);
		lvDataWidget.setXListViewListener(BankActivity.this);
	}

	private void loadData(final String flag) {
		// The adapter is cleared and the empty-data text hidden before the request is sent,
		// whatever the flag, so a load-more fetch starts from an empty list just as a refresh
		// does.
		dataAdapter.clear();
		tvEmptyData.setVisibility(View.GONE);

		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {

			@Override
			public void success(final String result) {
				// All adapter and view work is posted through runOnUiThread, and isOk is reset
				// first so the next gesture is accepted again.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						isOk = true;
						
						List<Bank> datas = EntityUtil.toBankList(result);
						
						DataHandler.handle(dataAdapter, lvDataWidget, datas,BankActivity.this, flag, time);
						stopLoad();
					}
				});
			}

			@Override
			public void error(final String error) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						isOk = true;
						// A failure is reported as a data error when a network is available, and
						// as no network otherwise.
						if (XPushReceiver.hasNetwork(BankActivity.this)) {
							PubUtil.show(BankActivity.this, PubUtil.ERR_GET_DATA);
						} else {
							PubUtil.show(BankActivity.this, PubUtil.ERR_NO_NETWORK);
						}
						
						stopLoad();
					}
				});
			}
		});
		// The bank list takes no query parameters, so refresh and load-more send the same request;
		// only the flag given to DataHandler differs.
		String params = "";
		helper.get(ApiUrl.BASE_URL + "/client/cashlog/banks", params);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		if (isOk) {
			isOk = false;
			
			time = 0;
			
			loadData("refresh");
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Ignored while a request is in flight; for example, an auto-load fired during the first
		// load does nothing, because onCreate set isOk to false.
		if (isOk) {
			isOk = false;
			loadData("more");
		}
	}

	/**
	 * 关闭刷新条
	 */
	private void stopLoad() {
		// Both bars are stopped because one completion path serves refresh and load-more alike.
		lvDataWidget.stopRefresh();
		lvDataWidget.stopLoadMore();
	}
	/**
	 * 列表监听器
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The value returned is the tag stored on the row's tv_name view, converted with
			// toString, not the text that view shows.
			TextView tvName = (TextView)view.findViewById(R.id.tv_name);
			String name = tvName.getTag().toString();
			
			Intent intent = new Intent();
			intent.putExtra("result", name);
			
			// The caller must check for the plain code 200.
			setResult(200, intent);
			finish();
		}

	};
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
