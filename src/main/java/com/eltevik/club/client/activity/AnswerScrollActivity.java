/*
 * Shows a read-only list of the answers to one question, fetched in full from
 * "/client/answer/scroll/list". Each load clears the adapter and rebuilds the list from the
 * response, so both pull gestures do the same thing. The header opens the question details with
 * the subject and image from the intent. There is no reply bar, push handling or question state
 * here.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.AnswerItemAdapter;
import com.eltevik.club.client.entity.Answer;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataAnswerHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动解答
 *
 */
public class AnswerScrollActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private   TextView tvSubject;
	private   TextView tvTitle;
	private   ImageButton btnReturn;
	private   LinearLayout llSubject;
	private   XListView lvDataWidget = null;
	private   TextView tvEmptyData;
	/**
	 * True when no load is running. The pull handlers clear it, and both load callbacks set it
	 * back.
	 */
	private   boolean isOk = true;
	private   long maxTime = 0;
	
	private   AnswerItemAdapter dataAdapter;
	private   String qid = "";
	private   String cate="doctor";
	private   String subject;
	private   String image;
	
	public String getQid(){return qid;}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_scroll);
		
		tvTitle = (TextView) this.findViewById(R.id.tv_title);
        tvSubject = (TextView) this.findViewById(R.id.tv_subject);
        btnReturn = (ImageButton) this.findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);
        
        // Extras missing from the intent leave these fields null.
        qid = getIntent().getStringExtra("qid");
        cate = getIntent().getStringExtra("cate");
		subject = getIntent().getStringExtra("subject");
		image = getIntent().getStringExtra("image");
		tvSubject.setText(subject);
        llSubject = (LinearLayout) findViewById(R.id.ll_subject);
        llSubject.setOnClickListener(llSubjectListener);
        
        lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
		tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);
        dataAdapter = new AnswerItemAdapter(this, new ArrayList<Answer>(0), lvDataWidget);
        dataAdapter.setState(false);
		lvDataWidget.setAdapter(dataAdapter);
		initListView();
		// This first load clears isOk through no path, so pulls are accepted at once.
		loadData();
		
		this.showStatusBar();
	}
	
	private void initListView(){
		lvDataWidget.setPullRefreshEnable(true);
		lvDataWidget.setPullLoadEnable(false);
		lvDataWidget.setAutoLoadEnable(true);
		lvDataWidget.setXListViewListener(this);
	}
	
	private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnswerScrollActivity.this.finish();
        }
    };
    
    private View.OnClickListener llSubjectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	Intent intent = new Intent(AnswerScrollActivity.this,QuestionInfoActivity.class);
        	intent.putExtra("subject", subject);
        	intent.putExtra("image", image);
        	AnswerScrollActivity.this.startActivity(intent);
        }
    };

	/**
	 * The adapter is cleared before the request, so the response fully replaces the list. The
	 * request carries only uid and qid, with no paging bound.
	 */
	public void loadData() {
		dataAdapter.clear();
		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack(){
			@Override
			public void success(final String result) {
				AnswerScrollActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(ErrUtil.hasError(result)){
							ErrUtil.handleError(result, AnswerScrollActivity.this);
						}else{
							List<Answer> datas = EntityUtil.toAnswerList(result);
							// The whole list goes to DataAnswerHandler in "new" mode and is then
							// stacked from the top.
							DataAnswerHandler.handle(dataAdapter, lvDataWidget, datas, "new");
							lvDataWidget.setStackFromBottom(false);
						}
						// Both paths end the pull indicators and reset isOk, so a failed load does
						// not block the next pull.
						stopLoad();
						isOk = true;
					}});
			}
			@Override
			public void error(String error) {
				AnswerScrollActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(XPushReceiver.hasNetwork(AnswerScrollActivity.this)){
							PubUtil.show(AnswerScrollActivity.this, PubUtil.ERR_GET_DATA);
						}else{
							PubUtil.show(AnswerScrollActivity.this, PubUtil.ERR_NO_NETWORK);
						}
						stopLoad();
						isOk = true;
					}});
			}});
		
		String uid = LoginUtil.getUid(this);
		String skey = LoginUtil.getSkey(this);
		String params = "uid=" + uid + "&qid=" + qid;
		String url = ApiUrl.BASE_URL + "/client/answer/scroll/list";
		helper.post(url, params, "skey=" + skey);
	}

	/**
	 * Pull-down and auto-load both reload the entire list. isOk drops gestures while a load is
	 * running.
	 */
	@Override
	public void onRefresh() {
		if(isOk){
			isOk = false;
			loadData();
		}
	}

	@Override
	public void onLoadMore() {
		if(isOk){
			isOk = false;
			loadData();
		}
	}
	
	/**
	 * Both indicators are stopped, since either gesture may have started the load.
	 */
	private void stopLoad(){
		lvDataWidget.stopRefresh();
		lvDataWidget.stopLoadMore();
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
