/*
 * Product list screen with a category filter and a title search over one paged XListView.
 * Categories load first, and their callback starts the first page load, even when the list is
 * empty. loadData posts the filter and uses the field time as a cursor: 0 clears the list and
 * fetches from the start, otherwise the last product's ctime fetches the next page. loadNo numbers
 * each request so that late replies are dropped, and isOk stops overlapping pull-to-refresh and
 * load-more calls. Each row holds two products, and tapping either one opens ProductInfoActivity
 * with that product's fields.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.ProductItemAdapter;
import com.eltevik.club.client.callback.ICateCallBack;
import com.eltevik.club.client.entity.Product;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.CategoryUtil;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.MenuPopup;
import com.eltevik.club.client.widget.MenuPopup.OnItemClickListener;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.widget.XListView.IXListViewListener;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 供应
 */
public class ShopActivity extends BaseActivity implements IXListViewListener {
	private TextView tvTitle = null;
	private TextView tvCate = null;
	private EditText edtTitle = null;
	private ImageButton btnReturn = null;

	private MenuPopup pmCate = null;

	/**
	 * Category sent to the server; an empty string means no filter, and loadData turns groupLabel
	 * into "".
	 */
	private String group = "";
	private String groupLabel = "全部分类";
	private String[] groups = null;

	private TextView tvEmptyData = null;
	private ProductItemAdapter dataAdapter = null;
	private XListView lvDataWidget = null;
	/**
	 * False while a pull-refresh or load-more request is pending; reset to true when a current
	 * reply arrives. Search and category loads do not set it.
	 */
	private boolean isOk = true;
	/**
	 * Paging cursor: the ctime of the last product received, or 0 to start again from the first
	 * page.
	 */
	private long time = 0;
	// 最新一次列表请求的序号，较早请求（换了分类或搜索词，或被其替换的下一页）的返回丢弃
	private int loadNo = 0;

	private OnClickListener leftClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The adapter stores the Product as the tag of the left title view; a row half with no
			// tag opens nothing.
			TextView tvLeft = (TextView) v.findViewById(R.id.tv_left_title);
			Product product = (Product) tvLeft.getTag();
			if (product != null) {
				Intent intent = new Intent(ShopActivity.this, ProductInfoActivity.class);
				intent.putExtra("pid", product.getId());
				intent.putExtra("title", product.getTitle());
				intent.putExtra("group", product.getGroup());
				intent.putExtra("price", product.getPrice());
				intent.putExtra("star", product.getStar());
				intent.putExtra("freight", product.getFreight());
				intent.putExtra("image", product.getThumb());
				intent.putExtra("sphone", product.getSphone());
				startActivity(intent);
			}
		}
	};

	private OnClickListener rightClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same as the left half, but reads the tag from tv_right_title.
			TextView tvRight = (TextView) v.findViewById(R.id.tv_right_title);
			Product product = (Product) tvRight.getTag();
			if (product != null) {
				Intent intent = new Intent(ShopActivity.this, ProductInfoActivity.class);
				intent.putExtra("pid", product.getId());
				intent.putExtra("title", product.getTitle());
				intent.putExtra("group", product.getGroup());
				intent.putExtra("price", product.getPrice());
				intent.putExtra("star", product.getStar());
				intent.putExtra("freight", product.getFreight());
				intent.putExtra("image", product.getThumb());
				intent.putExtra("sphone", product.getSphone());
				startActivity(intent);
			}
		}
	};

	private OnClickListener btnReturnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);

		edtTitle = (EditText) findViewById(R.id.edt_title);
		edtTitle.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed (returns true); the keyboard is hidden and
				// the list reloads from the start with the current title text.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()){
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);
					}

					time = 0;
					loadData("more");

					return true;
				}
				return false;
			}
		});

		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(btnReturnListener);

		tvCate = (TextView) findViewById(R.id.tv_cate);


		lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
		tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);
		dataAdapter = new ProductItemAdapter(this, new ArrayList<Product>(0), lvDataWidget);
		dataAdapter.setLeftClickListener(leftClickListener);
		dataAdapter.setRightClickListener(rightClickListener);
		lvDataWidget.setAdapter(dataAdapter);
		initListView();

		CategoryUtil.loadCategory(this, new ICateCallBack() {
			@Override
			public void onSuccess(final String[] cates) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The popup and category label appear only if at least one category
						// arrived; the first page loads in either case.
						groups = cates;
						if (groups != null && groups.length > 0) {
							pmCate = new MenuPopup(ShopActivity.this, groups);
							tvCate.setVisibility(View.VISIBLE);
							tvCate.setText(groupLabel);
						} else {
							tvCate.setVisibility(View.GONE);
						}
						loadData("more");
					}
				});
			}
			@Override
			public void onError(String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// If categories fail to load, only a toast appears and no product list is
						// requested.
						if (XPushReceiver.hasNetwork(ShopActivity.this)) {
							PubUtil.show(ShopActivity.this, PubUtil.ERR_GET_DATA);
						} else {
							PubUtil.show(ShopActivity.this, PubUtil.ERR_NO_NETWORK);
						}
					}
				});
			}
		});

		showStatusBar();
	}

	public void showMenu(View v) {
		// The item listener is set again each time the menu opens. A choice stores the category,
		// shows it as the label and reloads from the first page.
		pmCate.showLocation(R.id.tv_cate);
		pmCate.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onClick(String item) {
				group = item;
				tvCate.setText(item);

				time = 0;
				loadData("more");
			}
		});
	}

	// 初始化显示列表
	private void initListView() {
		lvDataWidget.setPullRefreshEnable(true);
		lvDataWidget.setPullLoadEnable(true);
		lvDataWidget.setAutoLoadEnable(true);
		lvDataWidget.setXListViewListener(this);
	}

	private void loadData(final String flag) {
		String uid = LoginUtil.getUid(this);
		String skey = LoginUtil.getSkey(this);

		tvEmptyData.setVisibility(View.GONE);

		// Example: page request 3 is pending when the user picks a category, which starts request
		// 4; reply 3 then finds 3 != 4 and is ignored.
		final int no = ++loadNo;
		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (no != loadNo) {
							return;
						}
						List<Product> datas = EntityUtil.toProductList(data);
						// flag and the current cursor go to DataHandler, and only afterwards does
						// time move on. Example: if the last product's ctime is 5000, the next
						// load-more sends &ctime=5000.
						DataHandler.handle(dataAdapter, lvDataWidget, datas, ShopActivity.this, flag, time);
						if (datas.size() > 0) {
							time = datas.get(datas.size() - 1).getCtime();
						} else {
							// An empty reply shows the empty-data text only on a first page (time
							// 0); an empty later page keeps it hidden.
							if (time == 0) {
								tvEmptyData.setVisibility(View.VISIBLE);
							} else {
								tvEmptyData.setVisibility(View.GONE);
							}
						}
						// Both indicators are stopped whichever one started, and isOk is released
						// for the next pull.
						stopLoad();
						isOk = true;
					}
				});
			}
			@Override
			public void error(String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (no != loadNo) {
							return;
						}
						if (XPushReceiver.hasNetwork(ShopActivity.this)) {
							PubUtil.show(ShopActivity.this, PubUtil.ERR_GET_DATA);
						} else {
							PubUtil.show(ShopActivity.this, PubUtil.ERR_NO_NETWORK);
						}
						stopLoad();
						isOk = true;
					}
				});
			}
		});

		// The normalized value is written back into group, so a label choice stays "" for later
		// pages as well.
		group = groupLabel.equals(group) ? "" : group;
		String title = edtTitle.getText().toString().trim();
		// The title is form-encoded in UTF-8, so "red tea" is sent as "red+tea".
		String param = "uid=" + uid + "&group=" + group + "&title=" + encode(title);

		// A fresh start turns pull-to-load back on, empties the adapter and sends an empty ctime
		// so the server starts from the top.
		if (time == 0) {
			lvDataWidget.setPullLoadEnable(true);
			dataAdapter.clear();
			param = param + "&ctime=";
		} else {
			param = param + "&ctime=" + time;
		}

		String head = "skey=" + skey;
		helper.post(ApiUrl.BASE_URL + "/client/product/list", param, head);
	}

	@Override
	public void onRefresh() {
		if (isOk) {
			isOk = false;
			time = 0;
			loadData("refresh");
		}
	}

	@Override
	public void onLoadMore() {
		if (isOk) {
			isOk = false;
			loadData("more");
		}
	}

	// 加载完毕后停止加载
	private void stopLoad() {
		lvDataWidget.stopRefresh();
		lvDataWidget.stopLoadMore();
	}

	/**
	 * Every Java platform must support UTF-8, so the checked exception is only rethrown as an
	 * unchecked one.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A true "result" extra on request 200 reloads the list from its first page.
		if (requestCode == 200 && data != null && data.getBooleanExtra("result", false)) {
			time = 0;
			loadData("more");
		}

		super.onActivityResult(requestCode, resultCode, data);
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
