/*
 * Shows a paged, searchable list of clubs filtered by city. On create it fetches the city menu and
 * the first page. Each page request posts uid, the trimmed name, the city ("all" for every region)
 * and a ctime cursor, and the ctime of the last club received becomes the cursor for the next
 * page. A time of 0 marks a fresh query: the adapter is cleared and an empty ctime is sent. isOk
 * lets only one pull-refresh or load-more request run at a time. Picking a club opens its detail
 * screen with request code 200, and a "success" result is passed on to this screen's caller before
 * the list closes.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.CluberItemAdapter;
import com.eltevik.club.client.entity.Cluber;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.MenuPopup;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会所列表
 */
public class CluberListActivity extends BaseActivity implements XListView.IXListViewListener {

  //列表数据适配器，数据和视图
  private XListView lvDataWidget = null;
  /**
   * Starts with an empty list; DataHandler.handle fills it from each response.
   */
  private CluberItemAdapter dataAdapter;

  // 会所地区列表
  private MenuPopup pmCate;

  //UI组件
  private TextView tvEmptyData,tvArea;
  private ImageButton btnReturn;
  private EditText edtName;
  //是否能刷新或加载,上次最后一行时间
  private boolean isOk = true;
  /**
   * Paging cursor: 0 means start over, otherwise it holds the ctime of the last club received.
   */
  private long time = 0;
  //筛选条件
  private String area = "全部地区";

  // 地区筛选按钮操作
  private View.OnClickListener tvAreaListener = new View.OnClickListener() {
    public void onClick(View view) {
      if (pmCate!=null) {
        pmCate.showLocation(R.id.tv_area);
        pmCate.setOnItemClickListener(new MenuPopup.OnItemClickListener() {
          @Override
          public void onClick(String str) {
            // The menu's plain "全部" entry is turned into "全部地区", which loadData sends as city=all.
            area = str;
            //数据筛选处理
            if ("全部".equals(str)) {
              area = "全部地区";
            }
            tvArea.setText(area);
            // With the cursor at 0, loadData empties the adapter and requests the first page for
            // the new city.
            time = 0;//这句必须要，作为下拉刷新的条件
            loadData("more");
          }
        });
      }
    }
  };

  // 返回按钮
  private View.OnClickListener btnReturnListener = new View.OnClickListener() {
    public void onClick(View v) {
      finish();
    }
  };

  // ListView的监听事件
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
      TextView tvName = (TextView) view.findViewById(R.id.tv_name);
      // Relies on the row's name view carrying the row's Cluber as its tag; every field sent to
      // the detail screen comes from that object.
      Cluber cluber = (Cluber) tvName.getTag();
      Intent intent = new Intent(CluberListActivity.this, CluberInfoActivity.class);
      intent.putExtra("cid",cluber.getId());
      intent.putExtra("name",cluber.getName());
      intent.putExtra("star",cluber.getStar());
      intent.putExtra("images",cluber.getImages());
      intent.putExtra("prov",cluber.getProv());
      intent.putExtra("city",cluber.getCity());
      intent.putExtra("area",cluber.getArea());
      intent.putExtra("addr",cluber.getAddr());
      intent.putExtra("ask",cluber.getAsk());
      intent.putExtra("phone",cluber.getPhone());
      // Request code 200 is the one onActivityResult checks for a completed action.
      startActivityForResult(intent, 200);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cluber_list);

    //无数据及按钮
    lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
    tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);
    tvArea = (TextView)findViewById(R.id.tv_area);
    tvArea.setOnClickListener(tvAreaListener);
    btnReturn = (ImageButton) findViewById(R.id.btn_return);
    btnReturn.setOnClickListener(btnReturnListener);

    // 初始化数据列表
    dataAdapter = new CluberItemAdapter(this, new ArrayList<Cluber>(0), lvDataWidget);
    lvDataWidget.setAdapter(dataAdapter);
    lvDataWidget.setOnItemClickListener(itemClickListener);

    //查找框处理
    edtName = (EditText) findViewById(R.id.edt_name);
    edtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isSearch = false;
        // Only the search action is handled; other actions return false so the default editor
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          //隐藏软键盘
          InputMethodManager imm = (InputMethodManager) v.getContext()
              .getSystemService(Context.INPUT_METHOD_SERVICE);
          if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
          }
          //加载数据
          time = 0;
          loadData("more");
          isSearch = true;
        }
        return isSearch;
      }
    });

    // 设置Listview初始属性
    initListView();
    // 加载预设菜单
    loadMenus();
    //获取最新更新后的数据
    loadData("more");
    // 沉浸式状态栏
    showStatusBar();
  }

  // 设置Listview初始属性
  private void initListView() {
    lvDataWidget.setPullRefreshEnable(true);
    lvDataWidget.setPullLoadEnable(true);
    lvDataWidget.setAutoLoadEnable(true);
    lvDataWidget.setXListViewListener(this);
  }

  /**
   * 加载会所地区
   */
  private void loadMenus(){
    HttpHelper helper = new HttpHelper();
    helper.setCallBack(new HttpCallBack() {
      @Override
      public void success(final String result) {
        runOnUiThread(new Runnable() {
          public void run() {
            if (ErrUtil.hasError(result)) {//错误
              ErrUtil.handleError(result, CluberListActivity.this);
            } else {
              try {
                JSONObject object = new JSONObject(result);
                // Only a reply whose "type" is "CityList" builds the menu; any other reply leaves
                // the menu null, so tapping the area label does nothing.
                if ("CityList".equals(object.get("type"))) {
                  JSONArray array = object.getJSONArray("value");
                  // A missing or non-array "value" makes getJSONArray throw JSONException, which
                  // the catch below only prints.
                  if (array != null) {
                    //创建字符串数组
                    String[] cates = new String[array.length()];
                    // Each array entry becomes a menu label, in the same order as the server sent
                    // them.
                    for (int i = 0; i < array.length(); i++) {
                      cates[i] = array.getString(i);
                    }
                    //创建自定义菜单
                    pmCate = new MenuPopup(CluberListActivity.this, cates);
                    //显示地区筛选按钮
                    tvArea.setVisibility(View.VISIBLE);
                  } else {
                    //隐藏地区筛选按钮
                    tvArea.setVisibility(View.GONE);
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
      public void error(String error) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (XPushReceiver.hasNetwork(CluberListActivity.this)) {
              PubUtil.show(CluberListActivity.this, PubUtil.ERR_GET_DATA);
            } else {
              PubUtil.show(CluberListActivity.this, PubUtil.ERR_NO_NETWORK);
            }
          }
        });
      }
    });
    // Unlike the club list request, this one sends no uid or skey.
    helper.get(ApiUrl.BASE_URL + "/client/cluber/city/list");
  }

  /**
   * 加载数据
   * @param flag 下拉刷新标识，刷新或更多
   */
  private void loadData(final String flag) {
    // Credentials are read on every call, so a new login applies to the next page.
    String uid = LoginUtil.getUid(this);
    String skey = LoginUtil.getSkey(this);
    //无数据提示隐藏
    tvEmptyData.setVisibility(View.GONE);
    HttpHelper helper = new HttpHelper();
    helper.setCallBack(new HttpCallBack() {
      @Override
      public void success(final String result) {
        runOnUiThread(new Runnable() {
          public void run() {
            List<Cluber> datas = EntityUtil.toCluberList(result);
            // time still holds the cursor that was sent with this request, because it is only
            // advanced after this call.
            DataHandler.handle(dataAdapter, lvDataWidget, datas, CluberListActivity.this, flag, time);

            if (datas.size() > 0) {
              // The last club's ctime becomes the next cursor: if the page ends with ctime 5000,
              // the next load-more sends ctime=5000.
              time = datas.get(datas.size() - 1).getCtime();//记住上次最后一个数据的时间
            } else {
              //显示空数据
              if (time == 0) {
                tvEmptyData.setVisibility(View.VISIBLE);
              } else {
                tvEmptyData.setVisibility(View.GONE);
              }
            }

            // Both callbacks stop the pull animations and set isOk back to true; otherwise later
            // refresh and load-more gestures would be ignored.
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
            if (XPushReceiver.hasNetwork(CluberListActivity.this)) {
              PubUtil.show(CluberListActivity.this, PubUtil.ERR_GET_DATA);
            } else {
              PubUtil.show(CluberListActivity.this, PubUtil.ERR_NO_NETWORK);
            }
            stopLoad();
            isOk = true;
          }
        });
      }
    });

    //拼接参数
    String name = edtName.getText().toString();
    // A name made only of spaces becomes empty; otherwise it is trimmed, so "  spa " is sent as
    // "spa".
    if (!"".equals(name.trim())) {
      name = name.trim();
    } else {
      name = "";
    }
    // uid is added without encoding. Example: uid 7, name "a b" and all regions give
    // uid=7&name=a+b&city=all.
    String params = "uid="+uid+"&name="+encodeParam(name)+"&city="+encodeParam("全部地区".equals(area)?"all":area);
    if (time == 0) {
      // A fresh query turns pull-to-load back on and empties the adapter before the response
      // arrives.
      lvDataWidget.setPullLoadEnable(true);
      dataAdapter.clear();
      params += "&ctime=";
    } else {
      params += "&ctime=" + time;
    }

    //后台地址
    helper.post(ApiUrl.BASE_URL + "/client/cluber/list",params,"skey="+skey);
  }

  /**
   * 下拉刷新
   */
  @Override
  public void onRefresh() {
    // Refresh resets the cursor to 0, so it reloads from the first page. It is ignored while
    // another request is still running.
    if (isOk) {
      isOk = false;
      time = 0;
      loadData("refresh");
    }
  }

  /**
   * 获取更多信息
   */
  @Override
  public void onLoadMore() {
    // Load-more keeps the current cursor and so asks for the page after the last club shown.
    if (isOk) {
      isOk = false;
      loadData("more");
    }
  }

  /**
   * 停止动画
   */
  private void stopLoad() {
    lvDataWidget.stopRefresh();
    lvDataWidget.stopLoadMore();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request 200 with result data counts; resultCode is not checked.
    if (requestCode == 200 && data != null) {
      if ("success".equals(data.getStringExtra("result"))) {
        Intent intent = new Intent();
        intent.putExtra("result", "success");
        // Passes the detail screen's "success" to this screen's caller with result code 200, then
        // closes the list.
        setResult(200, intent);
        finish();
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private static String encodeParam(String value) {
    // String.valueOf turns null into the text "null", so a null value is sent as that word.
    String text = String.valueOf(value);
    try {
      // UTF-8 is always supported, so the fallback that returns the raw text is not expected to
      // run.
      return URLEncoder.encode(text, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return text;
    }
  }
}
