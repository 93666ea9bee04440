/*
 * Shows a paged list of Baike items that can be narrowed by category through a row of tappable
 * menu labels. onCreate sets up the adapter and list, asks the server for category names to fill
 * the menu row, and starts the first list load. Each list load posts the user id, the chosen
 * category and a ctime cursor; the reply goes through DataHandler, and the last item's ctime
 * becomes the cursor for the next page. isOk lets only one pull-to-refresh or load-more run at a
 * time, and loadSeq discards replies from requests that a newer one has replaced, such as after
 * switching category mid-load.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.BaikeItemAdapter;
import com.eltevik.club.client.entity.Baike;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaikeActivity extends Activity implements XListView.IXListViewListener {
	
	private LinearLayout llMenus;
	private ImageButton btnReturn;
	
    private XListView lvDataWidget = null;
    private BaikeItemAdapter dataAdapter = null;
    private TextView tvSearch, tvEmptyData;
    /**
     * True while no list request is pending. It is cleared before a request starts and set back in
     * both the success and error callbacks of the current request.
     */
    private boolean isOk = true;
    // ctime of the last loaded item; 0 means load from the first page
    private long time = 0;
    // number of the latest list request; replies to earlier ones are dropped
    private int loadSeq = 0;
    
	/**
	 * Every menu TextView created by addMenu goes in here; tvMenuListener walks it to recolor the
	 * row.
	 */
	private List<TextView> menuList = new ArrayList<TextView>(10);
    /**
     * An empty string means all categories; otherwise it holds the label of the tapped menu and is
     * sent as the cate parameter.
     */
    private String cate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baike);
        
        llMenus = (LinearLayout)findViewById(R.id.ll_menus);
        
        btnReturn = (ImageButton)findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);
        
        lvDataWidget = (XListView)findViewById(R.id.lv_data_widget);
        tvEmptyData = (TextView)findViewById(R.id.tv_empty_data);
        
        dataAdapter = new BaikeItemAdapter(this, new ArrayList<Baike>(0), lvDataWidget);
    	dataAdapter.setActivity(this);
    	lvDataWidget.setAdapter(dataAdapter);
        
        tvSearch = (TextView)findViewById(R.id.tv_search);
        tvSearch.setOnClickListener(searchListener);
    	
    	initListView();
    	
    	loadMenus();
    	// Marked busy before the first load, so pulls made while it runs are ignored until its
    	// callback sets isOk back.
    	isOk = false;
    	// time is still 0 here, so loadData clears the adapter and asks for the first page.
    	loadData("more");
	}
	
	private void initListView() {
		lvDataWidget.setPullRefreshEnable(true);
		lvDataWidget.setPullLoadEnable(true);
		lvDataWidget.setAutoLoadEnable(true);
		lvDataWidget.setXListViewListener(this);
	}
	
	private OnClickListener searchListener = new OnClickListener() {
		public void onClick(View v) {
			startActivity(new Intent(BaikeActivity.this, BaikeSearchActivity.class));
		}
	};
	
	private void loadMenus() {
		String uid = LoginUtil.getUid(this);
		String skey = LoginUtil.getSkey(this);

		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				// The callback is handed back to the UI thread before any view is touched.
				BaikeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject obj = new JSONObject(result);
							// Only a reply of type CateList rebuilds the row. A JSON error is
							// printed and leaves the row as it was.
							if ("CateList".equals(obj.getString("type"))) {
								JSONArray menus = obj.getJSONArray("cates");
								
								// The row is emptied first so a repeated load does not duplicate
								// labels. "全部" always comes first in the highlight color and each
								// category follows in grey.
								llMenus.removeAllViews();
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
			
			public void error(String error) {
				BaikeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (XPushReceiver.hasNetwork(BaikeActivity.this))
							PubUtil.show(BaikeActivity.this, PubUtil.ERR_GET_DATA);
						else
							PubUtil.show(BaikeActivity.this, PubUtil.ERR_NO_NETWORK);
					}
				});
			}
		});

		helper.get(ApiUrl.BASE_URL + "/client/baike/cate/list/"+uid, "skey="+skey);
	}
	
	private OnClickListener tvMenuListener = new OnClickListener() {
		public void onClick(View v) {
			// The tag holds the label set in addMenu. Every menu whose text equals it is
			// highlighted and all others turn grey.
			String label = v.getTag().toString();
			if (label != null) {
				for (int i = 0; i < menuList.size(); i++) {
					TextView temp = menuList.get(i);
					if (label.equals(temp.getText()))
						temp.setTextColor(0xFFF264AB);
					else
						temp.setTextColor(0xFF333333);
				}
				
				// Resetting the cursor makes loadData clear the list and fetch the first page of
				// the new category.
				time = 0;
				cate = "全部".equals(label) ? "" : label;
				// This load does not wait on isOk. Its new loadSeq value makes the callbacks of
				// any request still in flight return early.
				loadData("more");
			}
		}
	};
	
	private void addMenu(LinearLayout menus, String text, int color) {
		TextView tvMenu = new TextView(this);
		tvMenu.setText(text);
		
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.gravity = Gravity.CENTER_VERTICAL;
		
		tvMenu.setLayoutParams(layoutParam);
		tvMenu.setPadding(20, 10, 20, 10);
		tvMenu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvMenu.setTextColor(color);
		tvMenu.setOnClickListener(tvMenuListener);
		// The tag carries the label back to tvMenuListener.
		tvMenu.setTag(text);
		
		menuList.add(tvMenu);
		menus.addView(tvMenu);
	}
	
	private OnClickListener btnReturnListener = new OnClickListener() {
		public void onClick(View v) {
			BaikeActivity.this.finish();
		}
	};
	
	private void loadData(final String flag) {
		String uid = LoginUtil.getUid(this);
		String skey = LoginUtil.getSkey(this);
		
		tvEmptyData.setVisibility(View.GONE);
		// Each call takes a new number. Example: a category A load gets seq 3, then tapping
		// category B starts seq 4; when the reply for 3 arrives, 3 != 4, so it is dropped.
		final int seq = ++loadSeq;

		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				BaikeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A stale reply returns without stopping the indicators or setting isOk;
						// the newer request's callback does both.
						if (seq != loadSeq)
							return;
						List<Baike> datas = EntityUtil.toBaikeList(result);
						// time still holds the cursor this request was sent with, so DataHandler
						// sees 0 for a first page.
						DataHandler.handle(dataAdapter, lvDataWidget, 
								datas, BaikeActivity.this, flag, time);
						// The cursor advances to the last item's ctime. Example: if the last item
						// has ctime 12345, the next load-more sends ctime=12345.
						if (datas.size() > 0)
							time = datas.get(datas.size()-1).getCtime();
						else {
							// An empty reply on the first page (time 0) means the list is empty,
							// so the notice shows. An empty reply with a non-zero cursor just
							// means no more items.
							if (time == 0)
								tvEmptyData.setVisibility(View.VISIBLE);
							else
								tvEmptyData.setVisibility(View.GONE);
						}
						
						// Both indicators are stopped because either a refresh or a load-more may
						// have started this request.
						stopLoad();
						isOk = true;
					}
				});
			}
			
			public void error(String error) {
				BaikeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (seq != loadSeq)
							return;
						if (XPushReceiver.hasNetwork(BaikeActivity.this))
							PubUtil.show(BaikeActivity.this, PubUtil.ERR_GET_DATA);
						else
							PubUtil.show(BaikeActivity.this, PubUtil.ERR_NO_NETWORK);
						stopLoad();
						isOk = true;
					}
				});
			}
		});

		String params = "uid="+uid+"&cate="+cate;
		// First page: pull-load is re-enabled, the adapter is cleared and ctime is sent empty.
		// Later pages send the cursor.
		if (time == 0) {
			lvDataWidget.setPullLoadEnable(true);
			dataAdapter.clear();
			params += "&ctime=";
		} else {
			params += "&ctime="+time;
		}
		// skey goes as a separate argument, apart from the form body.
		helper.post(ApiUrl.BASE_URL + "/client/baike/list", params, "skey="+skey);
	}
	
	/**
	 * A refresh drops the cursor so the list restarts from the first page.
	 */
	public void onRefresh() {
		if (isOk) {
			isOk = false;
			time = 0;
			loadData("refresh");
		}
	}
	
	/**
	 * Load-more keeps the cursor, so the next page follows the last loaded item.
	 */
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
}
