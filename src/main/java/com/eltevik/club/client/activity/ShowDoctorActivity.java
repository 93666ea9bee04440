/*
 * Lists doctors in a pull-to-refresh, paged XListView, filtered by a typed name and by a category
 * picked from a popup menu whose entries come from a titles request. Every search, category pick,
 * refresh and page load goes through loadData, which posts name, title and ctime. The field time
 * works as a paging cursor: zero means a fresh first page, and otherwise it holds the ctime of the
 * last doctor received. onRefresh and onLoadMore check isOk so that only one of them starts a
 * request at a time. Every network callback switches to the UI thread before it touches views.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.HomeDoctorAdapter;
import com.eltevik.club.client.entity.Doctor;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.MenuPopup;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生展示
 */
public class ShowDoctorActivity extends BaseActivity implements XListView.IXListViewListener {

	// 数据列表
	private XListView lvDataWidget = null;
	// 界面展示文本条目
	private HomeDoctorAdapter dataAdapter;
	// 是否请求结束
	private boolean isOk = true;
	// 时间
	private long time = 0;
	
	private EditText edtName;
	private TextView tvCate;
	private TextView tvEmptyData;
	/**
	 * The selected category label. Its default text means no filter, and loadData sends it as an
	 * empty title.
	 */
	private String title = "全部分类";
	/**
	 * Stays null until the titles request succeeds, so taps on the category label do nothing
	 * before then.
	 */
	private MenuPopup pmCate;
	private ImageButton btnReturn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// 设置布局
		setContentView(R.layout.activity_show_doctor);
		
		edtName = (EditText) findViewById(R.id.edt_name);
		edtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {   
                // Only the keyboard's search action is handled. Returning true consumes it, and
                // other actions return false so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
                	InputMethodManager imm = (InputMethodManager) v.getContext()   
                            .getSystemService(Context.INPUT_METHOD_SERVICE);   
                    if (imm.isActive()) {   
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);   
                    }  
                    // Resetting the cursor makes loadData clear the list and ask for the first
                    // page of the new search.
                    time = 0;
                    // 加载数据
                    loadData("more");
                    return true;  
                }  
                return false;  
            }  
        }); 
		
		tvCate = (TextView) findViewById(R.id.tv_cate);
		tvCate.setOnClickListener(tvAreaListener);
		
		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(btnReturnListener);
		
		// 获取控件
		lvDataWidget = (XListView)findViewById(R.id.lv_data_widget);
		
		tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);
		
		// 设置适配器
		dataAdapter = new HomeDoctorAdapter(this, new ArrayList<Doctor>(0), lvDataWidget);
		lvDataWidget.setAdapter(dataAdapter);
		
		// 初始化列表
		initListView();
		
		// 加载菜单
		loadMenus();
		
		// 加载数据
		isOk = false;
		// isOk is cleared before the first load so a pull gesture during it is ignored until a
		// callback sets it back to true.
		loadData("more");
		
		//沉浸式状态栏
		showStatusBar();
	}
	
	private View.OnClickListener tvAreaListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (pmCate != null) {
				pmCate.showLocation(R.id.tv_cate);
				// The item listener is set again on every tap. The picked label becomes the filter
				// and restarts paging from the first page.
				pmCate.setOnItemClickListener(new MenuPopup.OnItemClickListener() {
					@Override
					public void onClick(String title) {
						ShowDoctorActivity.this.title = title;
						tvCate.setText(ShowDoctorActivity.this.title);
						time = 0;
						// 加载数据
						loadData("more");
					}
				});
			}
		}
	};
	
	private View.OnClickListener btnReturnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * 加载标题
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
						// 处理
						if (ErrUtil.hasError(result)) {
							ErrUtil.handleError(result, ShowDoctorActivity.this);
						} else {
							try {
								JSONObject obj = new JSONObject(result);
								// Only a reply of type TitleList builds the popup. Any other type
								// leaves pmCate null and the label unchanged.
								if ("TitleList".equals(obj.get("type"))) {
									JSONArray areas = obj.getJSONArray("value");
									if (areas != null) {
										String[] cates = new String[areas.length()];
										for (int i = 0; i < areas.length(); i++) {
											cates[i] = areas.getString(i);
										}
										// The popup receives the titles in the order the server
										// sent them.
										pmCate = new MenuPopup(ShowDoctorActivity.this, cates);
										tvCate.setVisibility(View.VISIBLE);
									} else {
										tvCate.setVisibility(View.GONE);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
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
						if (XPushReceiver.hasNetwork(ShowDoctorActivity.this)) {
							PubUtil.show(ShowDoctorActivity.this, PubUtil.ERR_GET_DATA);
						} else {
							PubUtil.show(ShowDoctorActivity.this, PubUtil.ERR_NO_NETWORK);
						}
					}
				});
			}
		});
		// Titles are fetched with a GET; the reply goes through the callbacks above.
		String url = ApiUrl.BASE_URL + "/client/doctor/titles";
		helper.get(url);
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
	 * 加载数据
	 * 
	 * @param flag 刷新标记
	 */
	private void loadData(final String flag) {
		// Hidden at the start of every request. The success callback shows it again only for an
		// empty first page.
		tvEmptyData.setVisibility(View.GONE);
		
		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				// 执行在UI线程中
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 处理
						List<Doctor> datas = EntityUtil.toDoctorList(result);
						// DataHandler gets time before it is advanced, so it sees the cursor used
						// for this request (0 for a first page).
						DataHandler.handle(dataAdapter, lvDataWidget, datas, 
								ShowDoctorActivity.this, flag, time);
						
						if (datas.size() > 0) {
							// The cursor moves to the last item's ctime. For example, if the last
							// doctor has ctime 1500, the next load-more sends ctime=1500.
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
						if (XPushReceiver.hasNetwork(ShowDoctorActivity.this)) {
							PubUtil.show(ShowDoctorActivity.this, PubUtil.ERR_GET_DATA);
						} else {
							PubUtil.show(ShowDoctorActivity.this, PubUtil.ERR_NO_NETWORK);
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
		String name = edtName.getText().toString().trim();
		// The default label is sent as an empty title, meaning all categories.
		String cate = "全部分类".equals(title) ? "" : title;
		// Uri.encode percent-escapes spaces and Chinese characters so they fit in the form body.
		String param = "name="+ Uri.encode(name) + "&title=" + Uri.encode(cate);
		
		// On a fresh query, pull-load is enabled again and the adapter is cleared before the reply
		// arrives, so old rows never mix with the new result. An empty ctime is sent in that case.
		if (time == 0) {
			lvDataWidget.setPullLoadEnable(true);
			dataAdapter.clear();
			param += "&ctime=";
		} else {
			param += "&ctime="+time;
		}

		String url = ApiUrl.BASE_URL + "/client/doctor/show";
		helper.post(url, param);
	}
	
	/**
	 * 刷新事件
	 */
	@Override
	public void onRefresh() {
		// 刷新
		if (isOk) {
			// The guard is cleared before the request so a second gesture cannot start a parallel
			// load.
			isOk = false;
			// Refresh restarts from the first page.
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
			// Load-more keeps the cursor, so the request continues after the last item shown.
			isOk = false;
			// 加载数据
			loadData("more");
		}
	}
	
	/**
	 * 停止请求
	 */
	private void stopLoad() {
		// stopLoad ends both the refresh and the load-more indicator of the list.
		lvDataWidget.stopRefresh();
		lvDataWidget.stopLoadMore();
	}
	
	@Override
	protected void onResume() {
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
