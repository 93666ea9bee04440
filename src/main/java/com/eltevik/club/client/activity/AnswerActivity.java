/*
 * Shows the answer conversation for one question: it pages answers from "/client/answer/list" and
 * posts new text answers to "/client/answer/create". Every load goes through loadData with a mode
 * of "first", "new" or "old". The mode picks which time bound is sent as ctime, and a successful
 * load moves minTime and maxTime to the first and last adapter items. A local broadcast for the
 * same qid, or a resume after the first load, fetches newer answers. Depending on the state extra,
 * the header action either closes the question on the server or opens a rating screen, and both
 * end with result 200 carrying "close".
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.AnswerItemAdapter;
import com.eltevik.club.client.callback.IPushMsgCallBack;
import com.eltevik.club.client.dao.MessageDao;
import com.eltevik.club.client.entity.Answer;
import com.eltevik.club.client.receiver.MessageReceiver;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataAnswerHandler;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.utils.ThirdPushUtil;
import com.eltevik.club.client.widget.ConfirmDialog;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.core.XPush;
import com.eltevik.club.client.xpush.notify.Notifications;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

public class AnswerActivity extends BaseActivity implements XListView.IXListViewListener {
	
    private LocalBroadcastManager broadcastManager;
    IntentFilter intentFilter;
    MessageReceiver mReceiver;
    
	private   TextView tvSubject;
	private   TextView tvTitle;
	private   ImageButton btnReturn;
	private   EditText edtMsg;
	private   Button btnSend;
	private   LinearLayout llSubject;
	private   XListView lvDataWidget = null;
	private   TextView tvEmptyData;
	/**
	 * True when no pull-triggered load is running. onRefresh and onLoadMore clear it, and both
	 * load callbacks set it back.
	 */
	private   boolean isOk = true;
	
	/**
	 * These hold the ctime of the earliest and latest answers in the adapter. "old" loads send
	 * minTime and "new" loads send maxTime. Both stay 0 until a load returns data.
	 */
	private   long minTime = 0;
	private   long maxTime = 0;
	
	private   AnswerItemAdapter dataAdapter;
	private   String qid = "";
	private   String tid="";
	private   String cate="cluber";
	private   String subject;
	private   String name;
	private   String image;
	/**
	 * -1 means the intent had no state. 1 and 3 make the header label actionable, and 3 or more
	 * hide the reply bar.
	 */
	private   int   state= -1;
	private   LinearLayout llAnswer;
	private   TextView tvState;
	private   TextView tvCloseState;
	/**
	 * Cleared by the first load response, so onResume does not repeat the fetch that onCreate
	 * already started.
	 */
	private   boolean isFirstLoad = true;
	
	/**
	 * Set in onResume. The next load response marks the question's "answer" record read and then
	 * clears the flag.
	 */
	private   boolean isAutoRead = false;
	
	
	public String getQid(){return qid;}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		
		// Records when this screen was opened under the "astime" preference.
		PrefUtil.putLong("astime", DateUtil.now(), this);
		
        //实例化广播管理器
        broadcastManager = LocalBroadcastManager.getInstance(this); 
        //实例化意图过滤器并设置要过滤的广播
        intentFilter = new IntentFilter();  
        //广播内容要设置为app包名+ "MSGRECEIVER"
        intentFilter.addAction("com.eltevik.club.client.MSGRECEIVER");  
       //实例化广播监听器
        mReceiver = new MessageReceiver();  
        // Push messages name a question id. checkAndLoadData reacts only to ones matching this
        // screen.
        mReceiver.setMsgCallBack(new IPushMsgCallBack(){
			@Override
			public void onPushMessage(String mqid, String src) {
				checkAndLoadData(mqid);
			}} );
        //将广播监听器和意图过滤器注册在一起
        broadcastManager.registerReceiver(mReceiver, intentFilter);  
		
		tvTitle = (TextView) this.findViewById(R.id.tv_title);
        tvSubject = (TextView) this.findViewById(R.id.tv_subject);
        btnReturn = (ImageButton) this.findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);
        tvCloseState = (TextView) this.findViewById(R.id.tv_close_state);
        llAnswer = (LinearLayout) findViewById(R.id.ll_answer);
        
        qid = getIntent().getStringExtra("qid");
        tid = getIntent().getStringExtra("tid");
        cate = getIntent().getStringExtra("cate");
		subject = getIntent().getStringExtra("subject");
		image = getIntent().getStringExtra("image");
		
		state = getIntent().getIntExtra("state", -1);
		tvState = (TextView) findViewById(R.id.tv_state);
		tvState.setOnClickListener(tvStateListener);
		// For example, state 3 shows "评价问题" and hides the reply bar. State 2 keeps the layout's
		// label and leaves the reply bar visible.
		if(state != -1){
			if(state == 1){
				tvState.setText("关闭问题");
			}else if(state == 3){
				tvState.setText("评价问题");
			}else if(state == 4){
				tvState.setText("已评价");
			}
			
			if(state >= 3){
				tvCloseState.setVisibility(View.VISIBLE);
				llAnswer.setVisibility(View.GONE);
			}else{
				tvCloseState.setVisibility(View.GONE);
				llAnswer.setVisibility(View.VISIBLE);
			}
		}
		
		name = getIntent().getStringExtra("name");
		// The title is replaced only by a non-empty name; otherwise the layout's text stays.
		if(name != null && !"".equals(name)) tvTitle.setText(name);
		subject = getIntent().getStringExtra("subject");
        tvSubject.setText(subject);
        edtMsg = (EditText) this.findViewById(R.id.edt_msg);
        btnSend = (Button) this.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(btnSendListener);
        llSubject = (LinearLayout) findViewById(R.id.ll_subject);
        llSubject.setOnClickListener(llSubjectListener);
        
        lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
		tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);
        dataAdapter = new AnswerItemAdapter(this, new ArrayList<Answer>(0), lvDataWidget);
		lvDataWidget.setAdapter(dataAdapter);
		initListView();
		// A "first" load clears the adapter and sends an empty ctime, so the server picks the
		// starting page.
		loadData("first");
		
		this.showStatusBar();
	}
	
	/**
	 * Pushes are ignored while the app is in the background. For this question, an existing record
	 * is marked read with "1" before the newer answers are fetched. This path does not check or
	 * change isOk.
	 */
	private void checkAndLoadData(String mqid){
		if(!PubUtil.isForeground(this)) return;
		if(qid.equals(mqid)){
			boolean existFlag = MessageDao.existQRecord(this, mqid, "answer");
	        if(existFlag){
	            MessageDao.modQRecord(this, mqid, "answer", "1");
	        }
	        loadData("new");
		}
	}
	
	/**
	 * Pull-down is wired to older answers through onRefresh. Manual pull-up is off, but auto-load
	 * still calls onLoadMore for newer answers.
	 */
	private void initListView(){
		lvDataWidget.setPullRefreshEnable(true);
		lvDataWidget.setPullLoadEnable(false);
		lvDataWidget.setAutoLoadEnable(true);
		lvDataWidget.setXListViewListener(this);
	}
	
	private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnswerActivity.this.finish();
        }
    };
    
    /**
     * Empty input only shows a toast. On a SUCCESS reply the box is cleared and a "new" load
     * brings in the posted answer. Other replies go to ErrUtil. A transport error shows a message
     * chosen by whether the network is up.
     */
    private View.OnClickListener btnSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	String content = edtMsg.getText().toString();
        	if(!PubUtil.isEmpty(content)){
        		String uid = LoginUtil.getUid(AnswerActivity.this);
				String skey = LoginUtil.getSkey(AnswerActivity.this);
				HttpHelper helper = new HttpHelper();
				helper.setCallBack(new HttpCallBack(){
					@Override
					public void success(final String result) {
						AnswerActivity.this.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(PubUtil.SUCCESS.equals(result)){
									edtMsg.setText("");
									loadData("new");
								}else{
									ErrUtil.handleError(result, AnswerActivity.this);
								}
							}});
					}
					@Override
					public void error(String error) {
						AnswerActivity.this.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(XPushReceiver.hasNetwork(AnswerActivity.this)){
									PubUtil.show(AnswerActivity.this, PubUtil.ERR_GET_DATA);
								}else{
									PubUtil.show(AnswerActivity.this, PubUtil.ERR_NO_NETWORK);
								}
							}});
					}});
				
				// The content is URL-encoded before it goes into the form body, so '%', '&' and
				// '=' in the message survive server-side URL decoding.
				content = Uri.encode(content);
				// Only content is encoded; the other ids go into the body as they are. skey is
				// passed to post as a separate argument.
				String params = "uid=" + uid 
						+ "&tid=" + tid 
						+ "&qid=" + qid 
						+ "&cate=" + cate 
						+ "&type=text"
						+ "&content=" + content;
				String url = ApiUrl.BASE_URL + "/client/answer/create";
				helper.post(url, params, "skey=" + skey);
        	}else{
        		PubUtil.show(AnswerActivity.this, "消息内容不能为空");
        	}
        }
    };
    
    private View.OnClickListener llSubjectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	Intent intent = new Intent(AnswerActivity.this,QuestionInfoActivity.class);
        	intent.putExtra("subject", subject);
        	intent.putExtra("image", image);
        	AnswerActivity.this.startActivity(intent);
        }
    };
    
    /**
     * Failures are logged and swallowed, so a database problem cannot break the load callback that
     * calls this.
     */
    private void setAreadyRead(){
    	try{
    		boolean existFlag = MessageDao.existQRecord(this, qid, "answer");
	        if(existFlag){
	            MessageDao.modQRecord(this, qid, "answer", "1");
	        }
    	}catch(Exception e){
    		e.printStackTrace();
    		Log.e("AnswerActivity", "setAreadyRead exception:" + e);
    	}
    }

	/**
	 * Callbacks switch to the UI thread before they touch the list or the fields. The request
	 * sends uid, qid, the mode and a ctime bound that depends on the mode.
	 */
	public void loadData(final String load) {
		String uid = LoginUtil.getUid(this);
		String skey = LoginUtil.getSkey(this);
		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack(){
			@Override
			public void success(final String result) {
				AnswerActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// This is cleared even when the response body carries an error.
						isFirstLoad = false;
						if(ErrUtil.hasError(result)){
							ErrUtil.handleError(result, AnswerActivity.this);
						}else{
							List<Answer> datas = EntityUtil.toAnswerList(result);
							DataAnswerHandler.handle(dataAdapter, lvDataWidget, datas, load);
							
							List<Answer> doDatas = dataAdapter.getDatas();
							// An empty page leaves the time bounds and stacking unchanged.
							if(datas.size() > 0){
								if("first".equals(load)){
									// Example: a first page of 8 answers stacks from the bottom so
									// the latest are in view, while 4 answers stack from the top.
									if(datas.size()>6) lvDataWidget.setStackFromBottom(true);
									else lvDataWidget.setStackFromBottom(false);
									
									if(doDatas != null && doDatas.size()>0){
										// Adapter index 0 is taken as the earliest answer and the
										// last index as the latest.
										minTime = doDatas.get(0).getCtime();
										maxTime = doDatas.get(doDatas.size()-1).getCtime();
									}
								}else if("new".equals(load)){
									lvDataWidget.setStackFromBottom(true);
									if(doDatas != null && doDatas.size()>0) maxTime = doDatas.get(doDatas.size()-1).getCtime();
								}else if("old".equals(load)){
									if(doDatas != null && doDatas.size()>0) minTime = doDatas.get(0).getCtime();
									if(!lvDataWidget.isStackFromBottom()){
										lvDataWidget.setStackFromBottom(true);
									}
									lvDataWidget.setStackFromBottom(false);
									// Example: 8 older answers place the selection at position 10,
									// while 3 answers return to position 0.
									if(datas != null && datas.size()>5){
										lvDataWidget.setSelection(10);
									}else{
										lvDataWidget.setSelection(0);
									}
								}
							}
						}
						
						// Read marking runs after any successful response, whether or not it
						// carried an error.
						if(isAutoRead){
							setAreadyRead();
							isAutoRead = false;
						}
						
						// Both paths end the pull indicators and reset isOk, so a failed load does
						// not block later pulls.
						stopLoad();
						isOk = true;
					}});
			}
			@Override
			public void error(String error) {
				AnswerActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(XPushReceiver.hasNetwork(AnswerActivity.this)){
							PubUtil.show(AnswerActivity.this, PubUtil.ERR_GET_DATA);
						}else{
							PubUtil.show(AnswerActivity.this, PubUtil.ERR_NO_NETWORK);
						}
						stopLoad();
						isOk = true;
					}});
			}});
		
		String params = "uid=" + uid + "&qid=" + qid 
				+ "&load=" + load;
		// Example: after a first load spanning times 100 to 500, a "new" load sends ctime=500 and
		// an "old" load sends ctime=100. Any other mode sends no ctime.
		if("first".equals(load)){
			dataAdapter.clear();
			params += "&ctime=";
		}else if("new".equals(load)){
			params += "&ctime=" + maxTime;
		}else if("old".equals(load)){
			params += "&ctime=" + minTime;
		}
		String url = ApiUrl.BASE_URL + "/client/answer/list";
		helper.post(url, params, "skey=" + skey);
	}

	/**
	 * Pull-down fetches older answers. It is skipped while another pull load is running.
	 */
	@Override
	public void onRefresh() {
		if(isOk){
			isOk = false;
			loadData("old");
		}
	}

	/**
	 * Fetches newer answers, with the same isOk guard as onRefresh.
	 */
	@Override
	public void onLoadMore() {
		if(isOk){
			isOk = false;
			loadData("new");
		}
	}
	
	/**
	 * Both indicators are stopped, since either gesture may have started the load.
	 */
	private void stopLoad(){
		lvDataWidget.stopRefresh();
		lvDataWidget.stopLoadMore();
	}
	
	/**
	 * Only state 1 (close) and state 3 (rate) act. Other states, including 4, ignore the tap.
	 */
	private View.OnClickListener tvStateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if(state != -1){
        		if(state == 1){
        			closeQuestion();
        		}else if(state == 3){
        			commentQuestion();
        		}
        	}
        }
    };
    
    /**
     * The request runs only after the dialog returns "confirm", and a loading dialog covers it. A
     * SUCCESS reply returns "close" with code 200 and finishes. Any other non-error reply just
     * dismisses the loader.
     */
    private void closeQuestion(){
    	ConfirmDialog dialog = new ConfirmDialog(this, "您确认关闭该问题么？", new ConfirmDialog.OnOKListener() {
            @Override
            public void getDialogValue(String value, ConfirmDialog dialog) {
                if ("confirm".equals(value)) {
                	HttpHelper helper = new HttpHelper();
                	final LoadingDialog loadingDialog = new LoadingDialog(AnswerActivity.this);
                	loadingDialog.show();
                	helper.setCallBack(new HttpCallBack(){
        				@Override
        				public void success(final String result) {
        					AnswerActivity.this.runOnUiThread(new Runnable(){
        						@Override
        						public void run() {
        							loadingDialog.dismiss();
        							if(ErrUtil.hasError(result)){
        								ErrUtil.handleError(result, AnswerActivity.this);
        							}else{
        								if(PubUtil.SUCCESS.equals(result)){
        									PubUtil.show(AnswerActivity.this, "关闭成功");
        									Intent intent = new Intent();
        									intent.putExtra("result", "close");
        									AnswerActivity.this.setResult(200, intent);
        									AnswerActivity.this.finish();
        								}
        							}
        						}});
        				}
        				@Override
        				public void error(String error) {
        					AnswerActivity.this.runOnUiThread(new Runnable(){
        						@Override
        						public void run() {
        							loadingDialog.dismiss();
        							if(XPushReceiver.hasNetwork(AnswerActivity.this)){
        								PubUtil.show(AnswerActivity.this, PubUtil.ERR_GET_DATA);
        							}else{
        								PubUtil.show(AnswerActivity.this, PubUtil.ERR_NO_NETWORK);
        							}
        						}});
        				}});
                	String uid = LoginUtil.getUid(AnswerActivity.this);
        			String skey = LoginUtil.getSkey(AnswerActivity.this);
        			
        			String params = "uid=" + uid + "&qid=" + qid;
        			String url = ApiUrl.BASE_URL + "/client/question/close";
        			helper.post(url, params, "skey=" + skey);
                }}
        });
        dialog.show();
    }
    
    /**
     * Passes the question, subject, tid, cate and name under the rating screen's keys. Request
     * code 200 is what onActivityResult matches.
     */
    private void commentQuestion(){
    	Intent intent = new Intent(this,CommentActivity.class);
    	intent.putExtra("zid", qid);
    	intent.putExtra("title", subject);
    	intent.putExtra("jid", tid);
    	intent.putExtra("jtype", cate);
    	intent.putExtra("jname", name);
    	startActivityForResult(intent,200);
    }
   
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked; only a "success" extra counts. A rating is then reported
		// to the caller the same way as a close.
		if(requestCode == 200 && data != null){
			String result = data.getStringExtra("result");
			if("success".equals(result)){
				Intent intent = new Intent();
				intent.putExtra("result", "close");
				this.setResult(200, intent);
				this.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Push runs only while logged in, and pending notifications are cleared because this screen
	 * shows the messages. After the first load, each resume fetches newer answers and arms read
	 * marking.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Notifications.ME.checkInit(this.getApplicationContext());
        if(PubUtil.isLogin(this)){
        	XPush.ME.checkInit(this.getApplicationContext()).startPush();
        }else{
        	XPush.ME.destroy();
        }
        
        Notifications.ME.cleanAll();
        ThirdPushUtil.clearNotify(this);
        
		MobclickAgent.onResume(this);
		
		isAutoRead = true;
		if(!isFirstLoad){
			loadData("new");
			
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver stops calling back into a
        // destroyed activity.
        broadcastManager.unregisterReceiver(mReceiver);  //取消注册广播监听器
        super.onDestroy();
    }
}
