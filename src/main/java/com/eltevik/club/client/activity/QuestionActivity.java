/*
 * Shows the user's consultation records as a paged, pull-to-refresh list with two tabs, "doctor"
 * and "cluber", and opens AnswerActivity for a chosen record. loadData posts the current category
 * and the utime cursor held in time to the question list endpoint. A cursor of 0 clears the
 * adapter and fetches the first page; otherwise it holds the utime of the last row received, so
 * each later call fetches the next page. isOk is a busy flag that is cleared before a request and
 * set again in both callbacks, so the refresh and load-more gestures start one request at a time.
 * A local broadcast and onResume update the unread dots and reload when the stored "atime" grows
 * past qaNow.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.ContextUtil;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.QuestionItemAdapter;
import com.eltevik.club.client.dao.MessageDao;
import com.eltevik.club.client.entity.Question;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.utils.ThirdPushUtil;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.core.XPush;
import com.eltevik.club.client.xpush.notify.Notifications;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 问诊记录列表
 */
@SuppressWarnings("unchecked")
public class QuestionActivity extends BaseActivity implements XListView.IXListViewListener {

    private ImageButton btnReturn;

    private TextView tvCateDoctor;
    private TextView tvCateCluber;
    private TextView tvLeftPlace;
    private TextView tvRightPlace;
    private TextView tvEmptyData;

    private XListView lvDataWidget = null;

    /**
     * True when no list request is running. onRefresh and onLoadMore start a request only while it
     * is true, and both loadData callbacks set it back.
     */
    private boolean isOk = true;
    /**
     * Paging cursor. 0 means fetch from the start and clear the list; any other value is the utime
     * of the last loaded question, sent as utime so the server returns the following page.
     */
    private long time = 0;
    /**
     * Category sent as cate; the tab listener assigns only "doctor" or "cluber".
     */
    private String cate = "doctor";
    private QuestionItemAdapter dataAdapter;
    private View vRedDoctor;
    private View vRedCluber;
    private long servTime;
    BroadcastReceiver mReceiver;
    LocalBroadcastManager broadcastManager;
    IntentFilter intentFilter;
    /**
     * Last seen value of the "atime" preference. checkAndLoadData reloads only when the stored
     * value is larger, then advances this field so the same value does not trigger a second
     * reload.
     */
    private long qaNow;

    private View.OnClickListener cateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping a tab always updates the placeholder views. The list is cleared and
            // refetched from cursor 0 only when the category actually changes, so tapping the
            // active tab does not reload.
            if (v.getId() == R.id.tv_cate_doctor) {
                tvLeftPlace.setVisibility(View.VISIBLE);
                tvRightPlace.setVisibility(View.GONE);

                if (!"doctor".equals(cate)) {
                    dataAdapter.clear();
                    time = 0;
                    cate = "doctor";
                    loadData("more");
                }
            } else if (v.getId() == R.id.tv_cate_cluber) {
                tvLeftPlace.setVisibility(View.GONE);
                tvRightPlace.setVisibility(View.VISIBLE);

                if (!"cluber".equals(cate)) {
                    dataAdapter.clear();
                    time = 0;
                    cate = "cluber";
                    loadData("more");
                }
            }
        }
    };

    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The Question is read from the tag of the row's tv_title view; a row without that
            // view or without a tag is ignored.
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            if (tvTitle != null) {
                Question entity = (Question) tvTitle.getTag();
                if (entity != null) {
                    //删除问诊回复新消息标志
                    if (MessageDao.existQRecord(QuestionActivity.this, entity.getId(), "answer")) {
                        //修改问诊记录为已读
                        MessageDao.modQRecord(QuestionActivity.this, entity.getId(), "answer", "1");
                        dataAdapter.notifyDataSetChanged();
                    }
                    // Request code 200 routes the result to onActivityResult, which reloads from
                    // the start when the answer screen returns "close".
                    Intent intent = new Intent(QuestionActivity.this, AnswerActivity.class);
                    intent.putExtra("qid", entity.getId());
                    intent.putExtra("tid", entity.getRid());
                    intent.putExtra("cate", entity.getCate());
                    intent.putExtra("name", entity.getRname());
                    intent.putExtra("subject", entity.getSubject());
                    intent.putExtra("image", entity.getAttach());
                    intent.putExtra("state", entity.getState());
                    startActivityForResult(intent, 200);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        servTime = DateUtil.now();
        vRedDoctor = findViewById(R.id.v_red_doctor);
        vRedCluber = findViewById(R.id.v_red_cluber);

        // Baseline for the answer-time check: only an "atime" newer than the value at creation
        // makes checkAndLoadData reload.
        qaNow = PrefUtil.getLong("atime", 0, ContextUtil.getContext());

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        tvCateDoctor = (TextView) findViewById(R.id.tv_cate_doctor);
        tvCateCluber = (TextView) findViewById(R.id.tv_cate_cluber);
        tvCateDoctor.setOnClickListener(cateListener);
        tvCateCluber.setOnClickListener(cateListener);

        tvLeftPlace = (TextView) findViewById(R.id.tv_place_left);
        tvRightPlace = (TextView) findViewById(R.id.tv_place_right);


        lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
        lvDataWidget.setOnItemClickListener(itemClickListener);

        tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);

        dataAdapter = new QuestionItemAdapter(this, new ArrayList<Question>(0), lvDataWidget);
        lvDataWidget.setAdapter(dataAdapter);

        // Paging and the listener are set up before the first request, and isOk is cleared so pull
        // gestures are ignored until a callback sets it back.
        initListView();
        isOk = false;
        loadData("more");

        showStatusBar();
        // When the activity was opened for a specific answered question, that question is fetched
        // and its answer screen is opened directly.
        handleFrom();

        broadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.eltevik.club.client.MSGRECEIVER");
        // Receiver for the app's local message action; it updates the dots and may reload only
        // while this activity is in the foreground.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (PubUtil.isForeground(QuestionActivity.this)) {
                    checkAndLoadData();
                }
            }
        };
        broadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    private void checkAndLoadData(){
        try {
            // Each tab's red dot follows whether the local store reports unread records of that
            // category, queried with "0".
            if (MessageDao.existDoctorUnRead(this, "0")) {
                vRedDoctor.setVisibility(View.VISIBLE);
            } else {
                vRedDoctor.setVisibility(View.GONE);
            }
            if (MessageDao.existCluberUnRead(this, "0")) {
                vRedCluber.setVisibility(View.VISIBLE);
            } else {
                vRedCluber.setVisibility(View.GONE);
            }

            //有新的回复时重新加载列表
            if (PubUtil.isForeground(this)) {
                // A stored value greater than qaNow means a reply arrived since the last load.
                // qaNow is advanced first, then the cursor is reset to 0 so the whole list is
                // reloaded.
                long qaTime = PrefUtil.getLong("atime", 0, ContextUtil.getContext());
                if(qaTime > qaNow){
                    Log.e("主框架","加载已回复消息Answer");
                    qaNow = qaTime;
                    try {
                        time = 0;
                        loadData("more");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListView() {
        // Enables both pull-to-refresh and pull-to-load-more with automatic loading, and makes
        // this activity receive onRefresh and onLoadMore.
        lvDataWidget.setPullRefreshEnable(true);
        lvDataWidget.setPullLoadEnable(true);
        lvDataWidget.setAutoLoadEnable(true);
        lvDataWidget.setXListViewListener(this);
    }

    /**
     * flag is passed to DataHandler.handle as "refresh" or "more". Both callbacks hand their work
     * to runOnUiThread before touching views or the cursor.
     */
    private void loadData(final String flag) {
        tvEmptyData.setVisibility(View.GONE);

        final String uid = LoginUtil.getUid(this);
        final String skey = LoginUtil.getSkey(this);
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                QuestionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ErrUtil.hasError(result)) {
                            ErrUtil.handleError(result, QuestionActivity.this);
                        } else {
                            final List<Question> datas = EntityUtil.toQuestionList(result);
                            // DataHandler receives the cursor as it was before this page; it is
                            // advanced only below.
                            DataHandler.handle(dataAdapter, lvDataWidget, (List) datas, QuestionActivity.this,
                                    flag, time);
                            if (datas.size() > 0) {
                                // Advances the cursor to the utime of the last row. For example, a
                                // page whose last question has utime 1500 makes the next call send
                                // utime=1500.
                                time = datas.get(datas.size() - 1).getUtime();
                            } else {
                                // An empty page shows the empty-data text only while the cursor is
                                // still 0, meaning nothing was loaded at all. An empty later page
                                // just means the end of the list.
                                if (time == 0) {
                                    tvEmptyData.setVisibility(View.VISIBLE);
                                } else {
                                    tvEmptyData.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Both outcomes stop the list's refresh and load-more indicators and
                        // release the busy flag.
                        stopLoad();
                        isOk = true;
                    }
                });
            }

            @Override
            public void error(String error) {
                QuestionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error message tells a missing network apart from a failed request.
                        if (XPushReceiver.hasNetwork(QuestionActivity.this)) {
                            PubUtil.show(QuestionActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(QuestionActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                        stopLoad();
                        isOk = true;
                    }
                });
            }
        });

        // Form-encoded body. Cursor 0 re-enables load-more, clears the adapter and sends an empty
        // utime, for example "cate=doctor&utime=". A later page sends "cate=doctor&utime=1500".
        String params = "cate=" + cate;
        if (time == 0) {
            lvDataWidget.setPullLoadEnable(true);

            dataAdapter.clear();
            params += "&utime=";
        } else {
            params += "&utime=" + time;
        }
        // uid is part of the path; skey is passed separately from the form body.
        helper.post(ApiUrl.BASE_URL + "/client/question/list/" + uid, params, "skey=" + skey);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from cursor 0 unless a request is already running.
        if (isOk) {
            isOk = false;
            time = 0;
            loadData("refresh");
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more keeps the current cursor, so it fetches the page after the last loaded row.
        if (isOk) {
            isOk = false;
            loadData("more");
        }
    }

    private void stopLoad() {
        lvDataWidget.stopRefresh();
        lvDataWidget.stopLoadMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result from the answer screen (code 200) carrying result "close" reloads from the
        // start; the adapter is redrawn for every result.
        if (requestCode == 200) {
            if (data != null && "close".equals(data.getStringExtra("result"))) {
                time = 0;
                loadData("more");
            }
        }
        dataAdapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checking on resume catches replies that arrived while the screen was hidden, because
        // the receiver ignores broadcasts when the activity is not in the foreground.
        checkAndLoadData();
        // Push is started when the user is logged in and torn down otherwise; pending
        // notifications are then cleared.
        if (PubUtil.isLogin(this)) {
            XPush.ME.checkInit(getApplicationContext()).startPush();
        } else {
            XPush.ME.destroy();
        }
        Notifications.ME.cleanAll();
        ThirdPushUtil.clearNotify(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate.
        broadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Only intents whose cate extra is "answer" are handled. The question named by qid is fetched
     * from the info endpoint; if it parses, AnswerActivity opens with the same extras and request
     * code as a tapped row.
     */
    private void handleFrom() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("cate")) {
            String cate = intent.getStringExtra("cate");
            if ("answer".equals(cate)) {
                final String qid = intent.getStringExtra("qid");
                intent.getStringExtra("src");

                HttpHelper httpHelper = new HttpHelper();
                httpHelper.setCallBack(new HttpCallBack() {
                    @Override
                    public void success(final String result) {
                        QuestionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ErrUtil.hasError(result)) {
                                    ErrUtil.handleError(result, QuestionActivity.this);
                                } else {
                                    Question entity = EntityUtil.toQuestion(result);
                                    if (entity != null) {
                                        Intent intent = new Intent(QuestionActivity.this, AnswerActivity.class);
                                        intent.putExtra("qid", entity.getId());
                                        intent.putExtra("tid", entity.getRid());
                                        intent.putExtra("cate", entity.getCate());
                                        intent.putExtra("name", entity.getRname());
                                        intent.putExtra("subject", entity.getSubject());
                                        intent.putExtra("image", entity.getAttach());
                                        intent.putExtra("state", entity.getState());
                                        startActivityForResult(intent, 200);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void error(String error) {
                        QuestionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (XPushReceiver.hasNetwork(QuestionActivity.this)) {
                                    PubUtil.show(QuestionActivity.this, PubUtil.ERR_GET_DATA);
                                } else {
                                    PubUtil.show(QuestionActivity.this, PubUtil.ERR_NO_NETWORK);
                                }
                            }
                        });
                    }
                });

                String uid = LoginUtil.getUid(this);
                String skey = LoginUtil.getSkey(this);

                httpHelper.get(ApiUrl.BASE_URL + "/client/question/info/" + uid + "/" + qid, "skey=" + skey);
            }
        }
    }

}
