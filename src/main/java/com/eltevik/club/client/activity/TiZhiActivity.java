/*
 * Shows the logged-in user's tizhi value, fetched from the user-info endpoint, and lets the user
 * open a detail screen for any of nine tagged layouts or start the test screen. All nine layouts
 * share one click listener. It forwards the layout's tag, and the percent TiZhiUtil gives for that
 * tag, to TiZhiInfoActivity. The test screen is started with request code 200. When it returns a
 * "result" string, the label is updated locally without refetching, and this activity records
 * RESULT_OK for its own caller. onResume replays a scale animation on the image, and both
 * lifecycle hooks report to Umeng analytics.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.User;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.utils.TiZhiUtil;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

public class TiZhiActivity extends BaseActivity {

	private LinearLayout llYangXu;
	private LinearLayout llYinXu;
	private LinearLayout llQiXu;
	private LinearLayout llTanShi;
	private LinearLayout llShiRe;
	private LinearLayout llXueYu;
	private LinearLayout llTeBing;
	private LinearLayout llQiYu;
	private LinearLayout llPingHe;
	private ImageView ivImageShow;
	private ImageButton btnReturn;
	private Button btnTiZhi;
	private TextView tvTiZhi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tizhi);
		
		// tvTiZhi is looked up before initTiZhi sends its request, because the request callbacks
		// write to it on the UI thread.
		tvTiZhi = (TextView)findViewById(R.id.tv_tizhi);
		initTiZhi();
		
		llYangXu = (LinearLayout)findViewById(R.id.ll_yangxu);
		llYangXu.setOnClickListener(llTiZHiListener);
		llYinXu = (LinearLayout)findViewById(R.id.ll_yinxu);
		llYinXu.setOnClickListener(llTiZHiListener);
		llQiXu = (LinearLayout)findViewById(R.id.ll_qixu);
		llQiXu.setOnClickListener(llTiZHiListener);
		llTanShi = (LinearLayout)findViewById(R.id.ll_tanshi);
		llTanShi.setOnClickListener(llTiZHiListener);
		llShiRe = (LinearLayout)findViewById(R.id.ll_shire);
		llShiRe.setOnClickListener(llTiZHiListener);
		llXueYu = (LinearLayout)findViewById(R.id.ll_xueyu);
		llXueYu.setOnClickListener(llTiZHiListener);
		llTeBing = (LinearLayout)findViewById(R.id.ll_tebing);
		llTeBing.setOnClickListener(llTiZHiListener);
		llQiYu = (LinearLayout)findViewById(R.id.ll_qiyu);
		llQiYu.setOnClickListener(llTiZHiListener);
		llPingHe = (LinearLayout)findViewById(R.id.ll_pinghe);
		llPingHe.setOnClickListener(llTiZHiListener);
		
		ivImageShow = (ImageView)findViewById(R.id.iv_image_show);
		
		btnReturn = (ImageButton)findViewById(R.id.btn_return);		
		btnReturn.setOnClickListener(btnReturnListener);		
		btnTiZhi = (Button)findViewById(R.id.btn_tizhi);
		btnTiZhi.setOnClickListener(btnTiZhiListener);
		
		showStatusBar();
	}
	
	/**
	 * Each of the nine layouts needs a non-null tag, or getTag().toString() throws. The same tag
	 * string is sent as "tizhi" and also used as the lookup key for TiZhiUtil.getPercent, so the
	 * detail screen gets a name and its percent as a matching pair.
	 */
	private View.OnClickListener llTiZHiListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(TiZhiActivity.this,TiZhiInfoActivity.class);
			// the view's tag holds the constitution type name
			intent.putExtra("tizhi", v.getTag().toString());
			intent.putExtra("percent", TiZhiUtil.getPercent(v.getTag().toString()));
			startActivity(intent);
		}
	};
	
	private View.OnClickListener btnReturnListener = new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			finish();			
		}
	};
	
	private View.OnClickListener btnTiZhiListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {			
			Intent intent = new Intent(TiZhiActivity.this,TiZhiTestActivity.class);
			// Request code 200 is the one onActivityResult matches; the result code the test
			// screen sets is not examined.
			startActivityForResult(intent, 200);			
		}
	};
	
	/**
	 * Fetches the user record with a GET and passes the session key as the second argument of
	 * http.get. The callbacks switch to the UI thread before touching views. A parsed user with an
	 * empty tizhi gets the no-data text. A server error, or a response that yields no user, goes
	 * to ErrUtil.handleError. A transport error shows a data error when a network is present and a
	 * no-network message otherwise.
	 */
	private void initTiZhi(){		
		HttpHelper http = new HttpHelper();
		http.setCallBack(new HttpCallBack(){
			@Override
			public void success(final String result) {					
				runOnUiThread(new Runnable() {							
					@Override
					public void run() {
						if(!ErrUtil.hasError(result)){
							final User user = EntityUtil.toUser(result);
							
							if(user!=null){							
								if(PubUtil.isEmpty(user.getTizhi())){
									tvTiZhi.setText("您的体质：暂无数据");
								}else{
									tvTiZhi.setText("您的体质："+user.getTizhi());
								}
							}else
								ErrUtil.handleError(result, TiZhiActivity.this);
						}else
							ErrUtil.handleError(result, TiZhiActivity.this);
					}
				});
				
			}
			
			@Override
			public void error(String error) {
				runOnUiThread(new Runnable() {		
					@Override
					public void run() {						
						if(XPushReceiver.hasNetwork(TiZhiActivity.this))
							PubUtil.show(TiZhiActivity.this, PubUtil.ERR_GET_DATA);
						else
							PubUtil.show(TiZhiActivity.this, PubUtil.ERR_NO_NETWORK);
					}
				});
			}
		});	
		
		String uid = LoginUtil.getUid(TiZhiActivity.this);
		String skey = LoginUtil.getSkey(this);
		// The uid is part of the path, so uid 42 gives BASE_URL + "/client/user/info/42".
		String url = ApiUrl.BASE_URL + "/client/user/info/"+uid;
		http.get(url,"skey="+skey);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// All three conditions must hold. If the test screen finishes without setting a result,
		// data is null and both the label and this screen's result stay unchanged.
		if(requestCode==200 && data!=null && data.getStringExtra("result")!=null){
			tvTiZhi.setText("您的体质："+data.getStringExtra("result"));
			// 等本页结果的页面（月子餐、配餐）按新体质重新加载列表
			setResult(RESULT_OK, new Intent().putExtra("result", true));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//缩放动画
		AnimationSet set = new AnimationSet(false);  
        set.setDuration(1000);
		// The duration set on the AnimationSet governs its child, so the image grows from zero to
		// full size over 1000 ms, pivoting on its own centre (0.5, 0.5 relative to itself).
		ScaleAnimation scaleAnimation = new ScaleAnimation(  
                0.0f, 1.0f, 0.0f, 1.0f,  
                Animation.RELATIVE_TO_SELF,  
                0.5f, Animation.RELATIVE_TO_SELF,  
                0.5f);  
		set.addAnimation(scaleAnimation);  	 
		// This runs on every resume, so the image animates again after returning from the detail
		// or test screens.
		ivImageShow.startAnimation(set);
		
		//友盟统计
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();		
		
		//友盟统计
		MobclickAgent.onPause(this);
	}
}
