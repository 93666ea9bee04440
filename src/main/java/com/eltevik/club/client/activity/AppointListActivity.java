/*
 * Shows the user's nurse-service appointments in a pull-to-refresh list that loads page by page
 * from the server with a POST request. The `time` field is the paging cursor, and the `isOk` flag
 * keeps a second refresh or load-more from starting while one is still waiting. The default club
 * id and name are loaded at start-up and passed on when the user opens the booking screen. When
 * that screen returns, the list reloads from the first page. Phone numbers tapped in the adapter
 * are dialled after the CALL_PHONE permission is checked; if it is refused and the system will not
 * ask again, the user is led to the app settings page.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.AppointItemAdapter;
import com.eltevik.club.client.callback.ICallBack;
import com.eltevik.club.client.callback.ICluberCallBack;
import com.eltevik.club.client.entity.Appoint;
import com.eltevik.club.client.entity.Cluber;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.CluberUtil;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PermissionUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.ConfirmDialog;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约护理服务
 */
public class AppointListActivity extends BaseActivity implements XListView.IXListViewListener {
    private TextView tvAppoint;
    private ImageButton btnReturn;
    private AppointItemAdapter dataAdapter = null;
    private XListView lvDataWidget = null;
    private String phone;
    private String cid, cname;
    private TextView tvEmptyData;
    /**
     * True when no list request is waiting. onRefresh and onLoadMore set it false before they send
     * a request, and both the success and error handlers set it back to true.
     */
    private boolean isOk = true;
    /**
     * The ctime of the last item from the latest page, sent as the ctime parameter. A value of 0
     * means start again from the first page.
     */
    private long time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_list);

        this.tvAppoint = (TextView) findViewById(R.id.tv_appoint);
        this.tvAppoint.setOnClickListener(tvAppointListener);

        this.btnReturn = (ImageButton) findViewById(R.id.btn_return);
        this.btnReturn.setOnClickListener(btnReturnListener);

        this.lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
        this.tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);
        // The adapter starts with an empty list; loadData fills it through DataHandler.
        dataAdapter = new AppointItemAdapter(this, new ArrayList<Appoint>(0), lvDataWidget);
        dataAdapter.setCallBack(callPhoneBack);
        lvDataWidget.setAdapter(dataAdapter);

        initListView();
        //获取默认会所
        loadCluber();
        //加载数据
        loadData("more");

        //设置窗口颜色
        showStatusBar();
    }

    /**
     * 初始化listview
     */
    private void initListView() {
        lvDataWidget.setPullRefreshEnable(true);
        lvDataWidget.setPullLoadEnable(true);
        lvDataWidget.setAutoLoadEnable(true);
        lvDataWidget.setXListViewListener(this);  //加下拉刷新和上拉加载事件监听
    }

    /**
     * 加载默认会所数据
     */
    private void loadCluber() {
        CluberUtil.loadDefCluber(this, new ICluberCallBack() {
            @Override
            public void onSuccess(Cluber data) {
                // cid stays null until this callback runs, so the appoint button checks that it is
                // not empty before starting the booking screen.
                cid = data.getId();
                cname = data.getName();
            }

            @Override
            public void onError(String err) {
                ErrUtil.handleError(err, AppointListActivity.this);
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData(final String flag) {
        String uid = LoginUtil.getUid(this);
        String skey = LoginUtil.getSkey(this);
        //获取服务器数据
        tvEmptyData.setVisibility(View.GONE);
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                // The results are handed to the UI thread because the adapter, list and empty-text
                // views are changed here.
                AppointListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //获取数据
                        List<Appoint> datas = EntityUtil.toAppointList(result);
                        //处理数据
                        DataHandler.handle(dataAdapter, lvDataWidget, datas,
                                AppointListActivity.this, flag, time);
                        //记录本次获取到的记录的最老时间，给下次获取作准备
                        if (datas.size() > 0) {
                            // For example, if the page returns items whose last ctime is 300, time
                            // becomes 300 and the next load-more posts ctime=300.
                            time = datas.get(datas.size() - 1).getCtime();
                        } else if (time == 0) {
                            // An empty first page means there are no appointments at all, so the
                            // empty-data text is shown.
                            tvEmptyData.setVisibility(View.VISIBLE);
                        } else {
                            // An empty later page only means there is nothing more to load; the
                            // rows already shown stay in place.
                            tvEmptyData.setVisibility(View.GONE);
                        }
                        //停止刷新
                        stopLoad();
                        // Releases the guard so that the next pull can start a new request.
                        isOk = true;
                    }
                });
            }

            @Override
            public void error(final String error) {
                AppointListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Tells the user whether the network is down or the server request failed.
                        if (XPushReceiver.hasNetwork(AppointListActivity.this)) {
                            PubUtil.show(AppointListActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(AppointListActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                        stopLoad();
                        isOk = true;
                    }
                });
            }
        });
        String params = "uid=" + uid;
        // For the first page, the adapter is cleared so that a refresh replaces the rows instead
        // of adding to them, load-more is turned on again, and ctime is sent empty.
        if (time == 0)  {
            lvDataWidget.setPullLoadEnable(true);
            dataAdapter.clear();
            params += "&ctime=";
        } else {
            params += "&ctime=" + time;
        }
        // The session key is passed to the helper apart from the form parameters.
        helper.post(ApiUrl.BASE_URL + "/client/appoint/nurse/list", params, "skey=" + skey);
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        if (isOk) {
            isOk = false;
            // Resetting the cursor makes loadData clear the list and fetch from the first page.
            time = 0;
            loadData("refresh");
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        if (isOk) {
            isOk = false;
            // Keeps the current cursor, so the request asks for the records that come after the
            // last item shown.
            loadData("more");
        }
    }

    /**
     * 停止刷新
     */
    private void stopLoad() {
        // Both calls are made because one handler serves both refresh and load-more.
        lvDataWidget.stopRefresh();
        lvDataWidget.stopLoadMore();
    }

    /**
     * 预约类监听事件
     * 跳转到护理服务列表界面（即选择项目界面）
     */
    private View.OnClickListener tvAppointListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PubUtil.isEmpty(cid)) {
                PubUtil.show(AppointListActivity.this, "获取默认的会所数据失败");
            } else {
                Intent intent = new Intent(AppointListActivity.this,
                        NurseServiceActivity.class);
                intent.putExtra("cid", cid);
                intent.putExtra("cname", cname);
                // Request code 200 makes onActivityResult reload the list when this screen
                // returns, whatever the result code.
                startActivityForResult(intent, 200);
            }
        }
    };

    /**
     * 返回事件
     */
    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 回调拨打电话
     */
    private ICallBack callPhoneBack = new ICallBack() {
        @Override
        public void call(String value) {
            try {
                // The number is kept in a field so that onRequestPermissionsResult can dial it
                // after the permission is granted.
                phone = value;
                /*
                 * 检查是否有相应的权限
                 */
                boolean hasPermiss = PermissionUtil.hasPermiss(AppointListActivity.this,
                        Manifest.permission.CALL_PHONE);
                //没有权限，申请权限
                if (!hasPermiss) {
                    // The answer comes back later in onRequestPermissionsResult with request code
                    // 200.
                    ActivityCompat.requestPermissions(AppointListActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE}, 200);
                }else{
                    PubUtil.showCall(AppointListActivity.this, phone);
                }
            } catch (Exception e) {
                PubUtil.show(AppointListActivity.this, "拨打失败");
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //拨打电话的权限申请结果
        if (requestCode == 200) {
            // Below Android M this callback does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //申请被中断时结果为空
                if (grantResults.length == 0) {
                    return;
                }
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {//权限未被允许
                    // After a refusal, a false value here means the system will not show the
                    // request again, so the settings page is the only way to grant the permission.
                    boolean showRationale = shouldShowRequestPermissionRationale( permissions[0] );
                    if (!showRationale) {
                        //To take the user to the apps info screen
                        showToAppSettting();
                    } else{
                        // The user refused but can still be asked again, so nothing happens until
                        // the next tap.
                        return ;
                    }
                }else{
                    //权限被允许
                    PubUtil.showCall(AppointListActivity.this, phone);
                }
            }
        }

    }

    private void showToAppSettting() {
        String content = "请在-应用设置-权限-中\n允许示例应用使用打电话功能";
        new ConfirmDialog(AppointListActivity.this, content, new ConfirmDialog.OnOKListener() {
            @Override
            public void getDialogValue(String value, ConfirmDialog dialog) {
                // Only the confirm button opens settings; the dialog is closed in both cases.
                if ("confirm".equals(value)) {
                    toAppSetting();
                }
                dialog.dismiss();
            }
        }).show();
    }

    private void toAppSetting() {
        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        // A package URI with this app's name opens its own app-details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);

        intent.setData(uri);
        // Request code 300 marks the return from settings in onActivityResult.
        startActivityForResult(intent, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from settings the permission is checked again; while it is still refused the
        // dialog comes back, until the user grants it or cancels.
        if (requestCode == 300) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
                if (permissionState != PackageManager.PERMISSION_GRANTED) {//没有权限
                    showToAppSettting();
                } else {
                    PubUtil.show(this, "获取权限成功");
                }
            }
        } else if (requestCode == 200) {
            // The booking screen may have added an appointment, so the list is reloaded from the
            // first page.
            time = 0;
            loadData("more");
        }
    }

    /**
     * 友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The MobclickAgent analytics calls are made in pairs, in onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
