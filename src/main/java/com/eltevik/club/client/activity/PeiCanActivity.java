/*
 * Shows a paged list of products from one fixed group and category, filtered by a body-type tag
 * that the user can switch from a popup menu or get by taking a test. Every list request goes
 * through loadData, which builds form parameters and posts them, and its callbacks re-post their
 * work to the UI thread. Paging uses a creation-time cursor held in time: zero means start over
 * and clear the adapter, and otherwise the last shown item's ctime is sent. isOk stops
 * pull-to-refresh and load-more from overlapping, and loadNo makes replies to superseded requests
 * be ignored.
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
import com.eltevik.club.client.callback.IUserCallBack;
import com.eltevik.club.client.entity.Product;
import com.eltevik.club.client.entity.User;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.MenuTiZhi;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 配餐页面
 */
public class PeiCanActivity extends BaseActivity implements XListView.IXListViewListener {
	private TextView tvTitle;
	private TextView tvTiZhi;
	private ImageButton btnReturn;
	private XListView lvDataWidget = null;
	private TextView tvEmptyData;
	private ProductItemAdapter dataAdapter = null;
	private TextView tvCate;
	
	private MenuTiZhi pmCate;
	/**
	 * Menu labels from the intent. The menu is built only when this is non-null and non-empty, and
	 * showMenu relies on that menu existing.
	 */
	private String[] cates;
	private String group;
	private String cate;
	private String cateLabel;
	/**
	 * Tag filter sent as the tags parameter. It is empty when the intent gives none, and it is
	 * replaced by whatever the user picks in the menu.
	 */
	private String tizhi;
	/**
	 * Cleared when refresh or load-more starts a request, and set again when the newest request
	 * finishes.
	 */
	private boolean isOk = true;
	/**
	 * Paging cursor. 0 asks for the first page; after a non-empty page it holds that page's last
	 * ctime, so a last item with ctime 12345 makes the next request send ctime=12345.
	 */
	private long time = 0l;
	// Number of the newest list request; a reply to an older one (another tizhi, or the page a
	// tizhi change replaced) is dropped.
	private int loadNo = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shu_cai);
		
		String title = "有机营养配餐";
		group = "有机营养配餐";
		cate = "有机营养配餐";
		tizhi = getIntent().getStringExtra("tizhi");
		// Null extras become empty strings, because string concatenation in loadData would
		// otherwise send the literal text null.
		tizhi = tizhi == null?"":tizhi;
		cate= cate == null?"":cate;
		cates = getIntent().getStringArrayExtra("cates");
		cateLabel = getIntent().getStringExtra("cateLabel");
		// The check uses PubUtil.isEmpty, so an empty label also falls back to the same all-types
		// label that loadData treats as no tag filter.
		cateLabel = PubUtil.isEmpty(cateLabel)?"全部体质":cateLabel;

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
		
		tvTiZhi = (TextView) findViewById(R.id.tv_tizhi);
		// With no tag, the banner becomes a link to the test screen. With a tag, the selector
		// label is switched to that tag so the menu shows the filter in use.
		if(PubUtil.isEmpty(tizhi)){
			tvTiZhi.setText("您的体质：暂无数据，点击测试");
			tvTiZhi.setOnClickListener(tvTiZhiListener);
		}else{
			tvTiZhi.setText("您的体质：" + tizhi);
			cateLabel = tizhi;
		}
		
		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(this.btnReturnListener);
		
		tvCate = (TextView) findViewById(R.id.tv_cate);
		// Without labels, the selector is hidden and no menu is built.
		if(cates != null && cates.length > 0){
			pmCate = new MenuTiZhi(this, cates);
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
		// The first page goes out with the more flag while time is still 0, so loadData empties
		// the adapter and sends a blank ctime.
		this.loadData("more");
		this.showStatusBar();
		
	}
	
	private View.OnClickListener tvTiZhiListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	Intent intent = new Intent(PeiCanActivity.this,TiZhiActivity.class);
        	// onActivityResult matches request code 200 to refresh the banner and, on a positive
        	// result, restart the list.
        	startActivityForResult(intent, 200);
        }
    };
    
    public void showMenu(View v){
    	pmCate.showLocation(R.id.tv_cate);
    	pmCate.setOnItemClickListener(new MenuTiZhi.OnItemClickListener() {
			@Override
			public void onClick(String item) {
				// Picking an item changes the tag filter and zeroes the cursor so the list starts
				// over. This load skips the isOk gate, and loadNo drops any reply still pending
				// for the old filter.
				tizhi = item;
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
		// Each request captures its own number. Both callbacks compare it with loadNo on the UI
		// thread, which is also where loadData runs, so only the latest request touches the list.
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
						// time is passed before it is advanced, so the handler sees the cursor
						// this page was requested with (0 for a first page).
						DataHandler.handle(dataAdapter, lvDataWidget, datas, PeiCanActivity.this, flag, time);
						// A non-empty page advances the cursor. An empty first page shows the
						// empty view, while an empty later page only means nothing more to append.
						if(datas.size() > 0){
							time = datas.get(datas.size() - 1).getCtime();
						}else if(time == 0){
							tvEmptyData.setVisibility(View.VISIBLE);
						}else{
							tvEmptyData.setVisibility(View.GONE);
						}
						// isOk is released on both success and error (of the newest request). If either
						// path skipped this, refresh and load-more would stay blocked for good.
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
						// Only the message depends on connectivity; nothing is retried, so the
						// user must pull again.
						if(XPushReceiver.hasNetwork(PeiCanActivity.this)){
							PubUtil.show(PeiCanActivity.this, PubUtil.ERR_GET_DATA);
						}else{
							PubUtil.show(PeiCanActivity.this, PubUtil.ERR_NO_NETWORK);
						}
						stopLoad();
						isOk = true;
					}
				});
			}
		});
		
		// The all-types label becomes an empty value before it reaches the query. tags is mapped
		// into a local so the tizhi field keeps the picked label.
		cate = "全部体质".equals(cate)?"":cate;
		String tizhiValue = "全部体质".equals(tizhi)?"":tizhi;
		String params = "uid=" + uid + "&group=" + group + "&cate=" + cate + "&tags=" + tizhiValue;
		// A zero cursor starts over: load-more is switched back on, the adapter is emptied, and
		// ctime is sent blank.
		if(time == 0l){
			lvDataWidget.setPullLoadEnable(true);
			dataAdapter.clear();
			params += "&ctime=";
		}else{
			params += "&ctime=" + time;
		}
		// skey is passed as the separate third argument, not among the form fields.
		helper.post(ApiUrl.BASE_URL + "/client/product/list", params, "skey="+skey);
	}
	
	/**
	 * The tapped side's title view carries its Product as a tag, and a null tag opens nothing.
	 */
	private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	TextView tvLeft = (TextView) v.findViewById(R.id.tv_left_title);
        	Product product = (Product) tvLeft.getTag();
			if(product != null){
				Intent intent = new Intent(PeiCanActivity.this,ProductInfoActivity.class);
        		intent.putExtra("pid", product.getId());
        		intent.putExtra("title", product.getTitle());
        		intent.putExtra("group", product.getGroup());
        		intent.putExtra("price", product.getPrice());
        		intent.putExtra("star", product.getStar());
        		intent.putExtra("image", product.getImage());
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
				Intent intent = new Intent(PeiCanActivity.this,ProductInfoActivity.class);
        		intent.putExtra("pid", product.getId());
        		intent.putExtra("title", product.getTitle());
        		intent.putExtra("group", product.getGroup());
        		intent.putExtra("price", product.getPrice());
        		intent.putExtra("star", product.getStar());
        		intent.putExtra("image", product.getImage());
        		intent.putExtra("sphone", product.getSphone());
        		startActivity(intent);
			}
        }
    };

	@Override
	public void onRefresh() {
		// Refresh zeroes the cursor and passes the refresh flag. It is ignored while another
		// refresh or load-more is in flight.
		if(isOk){
			isOk = false;
			time = 0l;
			loadData("refresh");
		}
	}
	@Override
	public void onLoadMore() {
		// Load-more keeps the cursor, so the query continues after the last shown ctime.
		if(isOk){
			isOk = false;
			this.loadData("more");
		}
	}
	
	/**
	 * Both indicators are stopped, whichever action started the load.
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
		// The banner is re-fetched on any return with code 200, but the list restarts only when
		// the result extra is true.
		if(requestCode == 200){
			this.loadTiZhi();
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
    
    /**
     * Fetches the user again and writes the test result into the banner; the tizhi filter field is
     * left unchanged.
     */
    public void loadTiZhi(){
    	LoginUtil.loadUserInfo(this, new IUserCallBack(){
			@Override
			public void onSuccess(User user) {
				tvTiZhi.setText("体质自测(测试结果：" + user.getTizhi() +")");
			}

			@Override
			public void onError(String error) {
				PubUtil.show(PeiCanActivity.this, "获取体质信息失败");
			}
		});
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Analytics session tracking is paired with onPause below.
    	MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
}
