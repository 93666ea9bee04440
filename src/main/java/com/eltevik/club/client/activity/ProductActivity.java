/*
 * Shows a paged product list for a group given by the intent, optionally narrowed by category and
 * by a cid, with a popup menu to switch category. loadData builds the form parameters and posts
 * them, and its callbacks re-post their work to the UI thread. Paging works by sending the ctime
 * of the last shown product, or a blank ctime to start over and clear the adapter. isOk keeps
 * refresh and load-more from overlapping, and loadNo makes replies to superseded requests be
 * ignored.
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
import com.eltevik.club.client.adapter.ProductItemAdapter;
import com.eltevik.club.client.entity.Product;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.MenuPopup;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品列表
 */
public class ProductActivity extends BaseActivity implements XListView.IXListViewListener {
	private TextView tvTitle;
	private ImageButton btnReturn;
	private XListView lvDataWidget = null;
	private TextView tvEmptyData;
	private ProductItemAdapter dataAdapter = null;
	private TextView tvCate;
	
	private MenuPopup pmCate;
	private String[] cates;
	/**
	 * Optional id, added to the query only when non-empty.
	 */
	private String cid;
	private String group;
	/**
	 * Category filter from the intent, then from the menu. loadData rewrites the all-categories
	 * label to empty in place, so after that load the field holds an empty value rather than the
	 * label.
	 */
	private String cate;
	private String cateLabel;
	private boolean isOk = true;
	/**
	 * Cursor: 0 means first page, and otherwise it is the last shown product's ctime, for example
	 * 12345 leads to ctime=12345 on the next load-more.
	 */
	private long time = 0l;
	// Number of the newest list request; a reply to an older one (another category, or the page a
	// category change replaced) is dropped.
	private int loadNo = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		
		String title = getIntent().getStringExtra("title");
		cid = getIntent().getStringExtra("cid");
		cid = cid == null?"":cid;
		group = getIntent().getStringExtra("group");
		cate = getIntent().getStringExtra("cate");
		cate = cate == null?"":cate;
		cates = getIntent().getStringArrayExtra("cates");
		cateLabel = getIntent().getStringExtra("cateLabel");
		// Only null falls back to the default label; an empty string is kept as given.
		cateLabel = cateLabel == null?"全部分类":cateLabel;

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
		
		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(this.btnReturnListener);
		
		tvCate = (TextView) findViewById(R.id.tv_cate);
		// The menu exists only when labels were passed, and showMenu depends on it.
		if(cates != null && cates.length > 0){
			pmCate = new MenuPopup(this, cates);
			tvCate.setVisibility(View.VISIBLE);
			tvCate.setText(this.cateLabel);
		}else{
			tvCate.setVisibility(View.GONE);
		}
		
		lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
		tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);
		dataAdapter = new ProductItemAdapter(this, new ArrayList<Product>(0), lvDataWidget);
		dataAdapter.setLeftClickListener(leftClickListener);
		dataAdapter.setRightClickListener(rightClickListener);
		lvDataWidget.setAdapter(dataAdapter);
		this.initListView();
		// The initial load runs with time at 0, so it clears the adapter and asks for the first
		// page.
		this.loadData("more");
		this.showStatusBar();
		
	}
	
	public void showMenu(View v){
    	pmCate.showLocation(R.id.tv_cate);
    	pmCate.setOnItemClickListener(new MenuPopup.OnItemClickListener() {
			@Override
			public void onClick(String item) {
				// A pick replaces the category and restarts from the first page without checking
				// isOk; an older reply still pending is then dropped by the loadNo check.
				cate = item;
				tvCate.setText(item);
				time = 0l;
				loadData("more");
			}
		});
    }
    
	private void initListView(){
		lvDataWidget.setPullRefreshEnable(true);
		lvDataWidget.setPullLoadEnable(true);
		lvDataWidget.setAutoLoadEnable(true);
		lvDataWidget.setXListViewListener(this);
	}
	
	private void loadData(final String flag){
		String uid = LoginUtil.getUid(this);
		String skey = LoginUtil.getSkey(this);
		this.tvEmptyData.setVisibility(View.GONE);
		// The per-request number is compared with loadNo when a reply arrives, so a stale page is
		// never appended to the current list.
		final int no = ++loadNo;
		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack(){
			@Override
			public void success(final String result) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(no != loadNo){
							return;
						}
						List<Product> datas = EntityUtil.toProductList(result);
						// The cursor is handed over before it moves, so a first page is seen with
						// 0.
						DataHandler.handle(dataAdapter, lvDataWidget, datas, ProductActivity.this, flag, time);
						// Non-empty pages move the cursor forward. An empty reply shows the empty
						// view only when it answers a first-page request.
						if(datas.size() > 0){
							time = datas.get(datas.size() - 1).getCtime();
						}else if(time == 0){
							tvEmptyData.setVisibility(View.VISIBLE);
						}else{
							tvEmptyData.setVisibility(View.GONE);
						}
						stopLoad();
						isOk = true;
					}
				});
			}

			@Override
			public void error(final String error) {
				runOnUiThread(new Runnable(){
					public void run() {
						if(no != loadNo){
							return;
						}
						// The two messages differ only by connectivity; there is no automatic
						// retry.
						if(XPushReceiver.hasNetwork(ProductActivity.this)){
							PubUtil.show(ProductActivity.this, PubUtil.ERR_GET_DATA);
						}else{
							PubUtil.show(ProductActivity.this, PubUtil.ERR_NO_NETWORK);
						}
						stopLoad();
						isOk = true;
					}
				});
			}
		});
		
		// The all-categories label stands for no filter, so it is sent as an empty cate.
		cate = "全部分类".equals(cate)?"":cate;
		String params = "uid=" + uid + "&group=" + group + "&cate=" + cate;
		if(PubUtil.isNotEmpty(cid)){
			params += "&cid=" + cid;
		}
		// Starting over switches load-more back on and empties the adapter before the request is
		// sent.
		if(time == 0l){
			lvDataWidget.setPullLoadEnable(true);
			dataAdapter.clear();
			params += "&ctime=";
		}else{
			params += "&ctime=" + time;
		}
		// The session key goes as the third argument, apart from the form fields.
		helper.post(ApiUrl.BASE_URL + "/client/product/list", params, "skey="+skey);
	}
	
	/**
	 * The product is read from the tag on the tapped side's title view. The thumb and freight are
	 * sent along, and a row side with no tag does nothing.
	 */
	private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	TextView tvLeft = (TextView) v.findViewById(R.id.tv_left_title);
        	Product product = (Product) tvLeft.getTag();
			if(product != null){
				Intent intent = new Intent(ProductActivity.this,ProductInfoActivity.class);
        		intent.putExtra("pid", product.getId());
        		intent.putExtra("title", product.getTitle());
        		intent.putExtra("star", product.getStar());
        		intent.putExtra("group", product.getGroup());
        		intent.putExtra("price", product.getPrice());
        		intent.putExtra("freight", product.getFreight());
        		intent.putExtra("image", product.getThumb());
        		intent.putExtra("sphone", product.getSphone());
        		startActivity(intent);
			}
        }
    };
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	TextView tvRight = (TextView) v.findViewById(R.id.tv_right_title);
        	Product product = (Product) tvRight.getTag();
			if(product != null){
				Intent intent = new Intent(ProductActivity.this,ProductInfoActivity.class);
        		intent.putExtra("pid", product.getId());
        		intent.putExtra("title", product.getTitle());
        		intent.putExtra("star", product.getStar());
        		intent.putExtra("group", product.getGroup());
        		intent.putExtra("price", product.getPrice());
        		intent.putExtra("freight", product.getFreight());
        		intent.putExtra("image", product.getThumb());
        		intent.putExtra("sphone", product.getSphone());
        		startActivity(intent);
			}
        }
    };

	@Override
	public void onRefresh() {
		// Resets the cursor and reloads with the refresh flag, unless a load started by refresh or
		// load-more is still running.
		if(isOk){
			isOk = false;
			time = 0l;
			loadData("refresh");
		}
	}
	@Override
	public void onLoadMore() {
		// Continues from the current cursor; skipped while isOk is false.
		if(isOk){
			isOk = false;
			this.loadData("more");
		}
	}
	
	/**
	 * Both indicators are stopped, because either action may have started the load.
	 */
	private void stopLoad(){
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A true result extra on request code 200 restarts the list from the first page.
		if(requestCode == 200){
			if(data != null){
				boolean result = data.getBooleanExtra("result",false);
				if(result){
					time = 0l;
					this.loadData("more");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Starts analytics session tracking, paired with the call in onPause.
    	MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
}
