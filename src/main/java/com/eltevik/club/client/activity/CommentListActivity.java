/*
 * Displays a paged, pull-to-refresh list of comments: loadData posts uid and a ctime cursor to the
 * comment list endpoint, and the response is parsed and handed to DataHandler with the adapter and
 * list view. The time field is shared paging state: 0 asks for the first page and clears the
 * adapter, and after each non-empty page it holds the last item's ctime. The isOk flag lets only
 * one refresh or load-more request run at a time.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.CommentItemAdapter;
import com.eltevik.club.client.entity.Comment;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表主界面
 */
public class CommentListActivity extends BaseActivity implements XListView.IXListViewListener {
	private ImageButton btnReturn;				//返回键
	private XListView lvDataWidget=null;		//评论列表
	private TextView tvEmptyData;				//空数据文本
	
	private CommentItemAdapter dataAdapter;		//数据适配器
	/**
	 * Cleared by onRefresh and onLoadMore before a request, and set back to true in both the
	 * success and error callbacks, so a pull made while a request is in flight is ignored.
	 */
	private boolean isOk=true;					//加载数据是否可用
	/**
	 * A value of 0 means the next request starts from the first page.
	 */
	private long time=0;						//ctime-时间戳
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		
		btnReturn=(ImageButton) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(btnReturnListener);
		
		lvDataWidget=(XListView) findViewById(R.id.lv_data_widget);
		tvEmptyData=(TextView) findViewById(R.id.tv_empty_data);
		
		dataAdapter=new CommentItemAdapter(this, new ArrayList<Comment>(0), lvDataWidget);
		lvDataWidget.setAdapter(dataAdapter);
		initListView();
		
		// The first load runs with time still 0, so it fetches the first page even though the flag
		// is "more".
		loadData("more");		
		showStatusBar();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 200 with isAdd true resets the cursor and reloads, so the list starts
		// again from the first page.
		if(requestCode==200 && data!=null) {
			Boolean isAdd=data.getBooleanExtra("isAdd", false);
			if (isAdd) {
				time=0;
				dataAdapter.clear();
				loadData("more");
			}
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 实现"返回"键的点击事件监听器
	 */
	private View.OnClickListener btnReturnListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommentListActivity.this.finish();
		}
	};	
	
	/**
	 * 初始化XListView控件
	 */
	private void initListView() {
		lvDataWidget.setPullRefreshEnable(true);
		lvDataWidget.setPullLoadEnable(true);
		lvDataWidget.setAutoLoadEnable(true);
		lvDataWidget.setXListViewListener(this);
	}
	
	/**
	 * 加载列表数据
	 * @param flag- 加载标识: refresh-刷新;more-加载更多
	 */
	private void loadData(final String flag) {
		final String uid=LoginUtil.getUid(this);
		final String skey=LoginUtil.getSkey(this);
		this.getIntent().getStringExtra("cid");
		tvEmptyData.setVisibility(View.GONE);
		
		HttpHelper httpHelper=new HttpHelper();
		httpHelper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				// The callback may arrive off the UI thread, so view and field updates are posted
				// with runOnUiThread.
				CommentListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						List<Comment> datas = EntityUtil.toCommentList(result);
						DataHandler.handle(dataAdapter, lvDataWidget, datas, CommentListActivity.this, flag, time);
						// On an empty page the empty text shows only if time is still 0. For
						// example, a load-more that returns nothing after earlier pages keeps the
						// text hidden.
						if(datas.size()>0)
							time=datas.get(datas.size()-1).getCtime();
						else {
							if(time==0)
								tvEmptyData.setVisibility(View.VISIBLE);
							else
								tvEmptyData.setVisibility(View.GONE);
						}
						stopLoad();
						// Reopening the gate last lets the next pull start only after this
						// response has been applied.
						isOk=true;
					}
				});
			}			
			@Override
			public void error(String error) {
				CommentListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PubUtil.show(CommentListActivity.this, PubUtil.ERR_GET_DATA);
						stopLoad();
						isOk=true;
					}
				});
			}
		});
		
		String params="uid="+uid;
		// For the first page, pull-load is re-enabled, the adapter is cleared and ctime is sent
		// empty. Otherwise, with time=1500, the params become "uid=<uid>&ctime=1500".
		if(time==0) {
			lvDataWidget.setPullLoadEnable(true);
			dataAdapter.clear();
			params+="&ctime=";
		}
		else
			params+="&ctime="+time;
		
		httpHelper.post(ApiUrl.BASE_URL + "/client/comment/self/list", params, "skey="+skey);
	}

	@Override
	public void onRefresh() {
		if(isOk) {
			isOk=false;
			// Resetting the cursor makes loadData clear the list and fetch from the first page.
			this.time=0;
			loadData("refresh");
		}		
	}

	@Override
	public void onLoadMore() {
		if(isOk) {
			isOk=false;
			loadData("more");
		}		
	}
	
	private void stopLoad() {
		lvDataWidget.stopRefresh();
		lvDataWidget.stopLoadMore();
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
