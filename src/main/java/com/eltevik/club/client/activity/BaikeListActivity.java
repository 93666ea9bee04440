/*
 * Shows paged search results for the keyword passed in the "word" intent extra, which
 * BaikeSearchActivity sets. onCreate shows the keyword in the title and starts the first load.
 * loadData posts the URL-encoded word with a ctime cursor, hands the reply to DataHandler, and
 * moves the cursor to the last item's ctime. isOk lets only one refresh or load-more run at a
 * time; there is no request numbering and no category filter here.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.BaikeItemAdapter;
import com.eltevik.club.client.entity.Baike;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BaikeListActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private TextView tvTitle;
	private ImageButton btnReturn;
	
    private XListView lvDataWidget = null;
    private BaikeItemAdapter dataAdapter = null;
    private TextView tvEmptyData;
    private boolean isOk = true;
    // ctime of the last loaded item; 0 means load from the first page
    private long time = 0;
    
    private String word = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baike_list);
        
        word = getIntent().getStringExtra("word");
        
        tvTitle = (TextView)findViewById(R.id.tv_title);
        // The title reads "搜索 <word> 的结果", showing the keyword that was searched.
        tvTitle.setText("搜索 "+word+" 的结果");
        
        btnReturn = (ImageButton)findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);
        
        lvDataWidget = (XListView)findViewById(R.id.lv_data_widget);
        tvEmptyData = (TextView)findViewById(R.id.tv_empty_data);
        
        dataAdapter = new BaikeItemAdapter(this, new ArrayList<Baike>(0), lvDataWidget);
    	dataAdapter.setActivity(this);
    	lvDataWidget.setAdapter(dataAdapter);      
    	
    	initListView();
    	// Marked busy before the first load so pulls made during it are ignored.
    	isOk = false;
    	loadData("more");
	}
	
	private void initListView() {
		lvDataWidget.setPullRefreshEnable(true);
		lvDataWidget.setPullLoadEnable(true);
		lvDataWidget.setAutoLoadEnable(true);
		lvDataWidget.setXListViewListener(this);
	}
	
	private OnClickListener btnReturnListener = new OnClickListener() {
		public void onClick(View v) {
			BaikeListActivity.this.finish();
		}
	};
	
	private void loadData(final String flag) {
		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				BaikeListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						List<Baike> datas = EntityUtil.toBaikeList(result);
						DataHandler.handle(dataAdapter, lvDataWidget, 
								datas, BaikeListActivity.this, flag, time);
						if (datas.size() > 0) {
							// The cursor moves to the last item's ctime and the empty notice is
							// hidden.
							time = datas.get(datas.size()-1).getCtime();
							tvEmptyData.setVisibility(View.GONE);
						} else {
							// With no items, the notice shows only when this was the first page
							// (time 0).
							if (time == 0)
								tvEmptyData.setVisibility(View.VISIBLE);
							else
								tvEmptyData.setVisibility(View.GONE);
						}
						
						stopLoad();
						isOk = true;
					}
				});
			}
			
			public void error(String error) {
				BaikeListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (XPushReceiver.hasNetwork(BaikeListActivity.this))
							PubUtil.show(BaikeListActivity.this, PubUtil.ERR_GET_DATA);
						else
							PubUtil.show(BaikeListActivity.this, PubUtil.ERR_NO_NETWORK);
						// The error path also stops both indicators and sets isOk back, so the
						// user can pull again.
						stopLoad();
						isOk = true;
					}
				});
			}
		});

		// The word is URL-encoded so spaces and non-ASCII text survive the form body; for example
		// "a b" becomes "a+b".
		String params = "&word="+encodeParam(word);
		// time 0 means a fresh search: the adapter is cleared, pull-load is re-enabled and ctime
		// is sent empty.
		if (time == 0) {
			lvDataWidget.setPullLoadEnable(true);
			dataAdapter.clear();
			params += "&ctime=";
		} else {
			params += "&ctime="+time;
		}
		// Unlike the category list, no uid or skey is sent.
		helper.post(ApiUrl.BASE_URL + "/client/baike/search", params);
	}
	
	public void onRefresh() {
		if (isOk) {
			isOk = false;
			time = 0;
			loadData("refresh");
		}
	}
	
	public void onLoadMore() {
		if (isOk) {
			isOk = false;
			loadData("more");
		}
	}
	
	private void stopLoad() {
		lvDataWidget.stopRefresh();
		lvDataWidget.stopLoadMore();
	}
	
	/**
	 * The Java platform must support UTF-8, so the fallback that returns the raw value should not
	 * be reached in practice.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
