/*
 * Shows the logged-in user's member list one page at a time and lets a row start a phone call.
 * onCreate builds the adapter and list, then asks for the first page. Pull-to-refresh and
 * load-more both go through loadData, which builds a GET URL from the uid and the time cursor and
 * hands the parsed list to DataHandler on the UI thread. The isOk and time fields are shared by
 * the list gestures and the network callbacks. A call from a row first passes a runtime CALL_PHONE
 * check, and the number is kept in mobile until the permission answer arrives.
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
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.MemberItemAdapter;
import com.eltevik.club.client.entity.Member;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PermissionUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.ConfirmDialog;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

public class MemberActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView lvMembers = null;

    private MemberItemAdapter dataAdapter;
    /**
     * True while no gesture-driven request is pending; onRefresh and onLoadMore clear it and both
     * network callbacks set it back, so a second pull during a load is ignored.
     */
    private boolean isOk = true;
    /**
     * Paging cursor: the ctime of the last member received, or 0 before any page; 0 makes loadData
     * ask for the first page.
     */
    private long time = 0;
    private ImageView ivEmptyImage;

    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lvMembers.autoRefresh();
        }
    };
    private ImageButton btnReturn;
    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_member);

        lvMembers = (XListView) findViewById(R.id.lv_members);
        ivEmptyImage = (ImageView) findViewById(R.id.iv_empty_image);
        btnReturn = (ImageButton) findViewById(R.id.btn_return);

        btnReturn.setOnClickListener(btnReturnListener);
        // The adapter starts empty and is filled later through DataHandler; its call callback is
        // set before the list can show any row.
        dataAdapter = new MemberItemAdapter(this, new ArrayList<Member>(0), lvMembers);
        dataAdapter.setCallBack(callBack);
        lvMembers.setAdapter(dataAdapter);

        initListView();
        // time is still 0 here, so this asks for the first page with no cursor in the URL.
        loadData("more");
        showStatusBar();
    }

    private void initListView() {
        // The activity itself receives onRefresh and onLoadMore from the list.
        lvMembers.setPullRefreshEnable(true);
        lvMembers.setPullLoadEnable(true);
        lvMembers.setAutoLoadEnable(true);
        lvMembers.setXListViewListener(this);
    }

    /**
     * flag is "refresh" or "more" and goes unchanged to DataHandler, together with the cursor
     * value at the moment the response is handled.
     */
    private void loadData(final String flag) {
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                // The HttpHelper callbacks are not assumed to run on the main thread, so every
                // view and field update is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<Member> datas = EntityUtil.toMemberList(result);
                        DataHandler.handle(dataAdapter, lvMembers, datas, MemberActivity.this, flag, time);
                        // The cursor moves to the ctime of this page's last item: if that is 1500,
                        // the next load-more requests .../list/<uid>/1500. The empty image shows
                        // only when nothing came back and time is still 0, meaning the first page
                        // was empty; an empty later page just keeps it hidden.
                        if (datas.size() > 0) {
                            time = datas.get(datas.size() - 1).getCtime();
                            ivEmptyImage.setVisibility(View.GONE);
                        } else if (time == 0) {
                            ivEmptyImage.setVisibility(View.VISIBLE);
                        } else {
                            ivEmptyImage.setVisibility(View.GONE);
                        }
                        // Both indicators are stopped because either a refresh or a load-more may
                        // be running, and isOk is reset last so the next gesture can send a
                        // request.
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
                        // An online failure is reported as a data error, an offline one as no
                        // network; in both cases the spinners stop and loading is allowed again.
                        if (XPushReceiver.hasNetwork(MemberActivity.this)) {
                            PubUtil.show(MemberActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(MemberActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                        stopLoad();
                        isOk = true;
                    }
                });
            }
        });
        String uid = LoginUtil.getUid(this);
        String skey = LoginUtil.getSkey(this);
        // For the first page load-more is switched back on and the URL carries only the uid; later
        // pages add the cursor as one more path segment. skey is passed separately from the URL.
        if (time == 0) {
            lvMembers.setPullLoadEnable(true);
            helper.get(ApiUrl.BASE_URL + "/client/recom/list/" + uid, "skey=" + skey);
        } else {
            helper.get(ApiUrl.BASE_URL + "/client/recom/list/" + uid + "/" + time, "skey=" + skey);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh resets the cursor so loadData starts from the first page.
        if (isOk) {
            isOk = false;
            time = 0;
            loadData("refresh");
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more keeps the cursor, so it continues after the last item already received.
        if (isOk) {
            isOk = false;
            loadData("more");
        }
    }

    private void stopLoad() {
        lvMembers.stopRefresh();
        lvMembers.stopLoadMore();
    }

    /**
     * Number from the last tapped row, kept so the call can still be placed after the permission
     * dialog answers.
     */
    private String mobile = null;

    private MemberItemAdapter.OnCallBack callBack = new MemberItemAdapter.OnCallBack() {
        @Override
        public void onCall(String mobile) {
            // The number is stored first because requestPermissions answers later in
            // onRequestPermissionsResult; request code 200 links that answer to this call.
            MemberActivity.this.mobile = mobile;
            //6.0动态权限
            if (!PermissionUtil.hasPermiss(MemberActivity.this, Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(MemberActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 200);
            } else {
                PubUtil.showCall(MemberActivity.this, mobile);
            }

        }
    };
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 200 on API 23 or later is handled. After a denial,
        // shouldShowRequestPermissionRationale returns false once the user has chosen not to be
        // asked again, and then a dialog offers the app settings; any other denial closes the
        // activity. On a grant the stored number is dialled if one is set.
        if (requestCode == 200 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 请求被中断时结果为空
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                boolean canShowRationale = shouldShowRequestPermissionRationale(permissions[0]);
                if (!canShowRationale) {
                    showToAppSettting();
                } else {
                    finish();
                }
            } else {
                if (mobile != null) {
                    PubUtil.showCall(this, mobile);
                }
            }
        }
    }
    private void showToAppSettting() {
        String content = "请在-应用设置-权限-中\n允许妈咪宝使用打电话功能";
        // Only a "confirm" result opens the settings screen; the dialog is dismissed either way.
        new ConfirmDialog(this, content, new ConfirmDialog.OnOKListener() {
            @Override
            public void getDialogValue(String result, ConfirmDialog dialog) {
                if ("confirm".equals(result)) {
                    toAppSetting();
                }
                dialog.dismiss();
            }
        }).show();
    }
    private void toAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI with this app's package name opens this app's own details screen; code
        // 200 makes onActivityResult check the permission again on return.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 200);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from settings, the permission is checked again and the dialog comes back while it
        // is still denied; a grant only shows a toast and does not place the call.
        if (requestCode == 200 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = ContextCompat.checkSelfPermission(MemberActivity.this, Manifest.permission.CALL_PHONE);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                showToAppSettting();
            } else {
                PubUtil.show(this, "获取权限成功");
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
