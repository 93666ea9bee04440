/*
 * Shows the detail for one tizhi name passed in by the caller: the name, its percent as text and
 * on a round progress bar, and five text sections looked up through TiZhiUtil.getInfo. Both the
 * name and the percent come from the Intent extras "tizhi" and "percent", which are read once in
 * onCreate.
 */
package com.eltevik.club.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.utils.TiZhiUtil;
import com.eltevik.club.client.widget.RoundProgressBar;

import java.util.Map;

public class TiZhiInfoActivity extends BaseActivity {

	private RoundProgressBar rpbPercent;
	private ImageButton btnReturn;
	private TextView tvTiZhi;
	private TextView tvPercent;
	private TextView tvXingTi;
	private TextView tvXinLi;
	private TextView tvChangJian;
	private TextView tvShiYing;
	private TextView tvFaBing;
	private String tizhi;
	private String percent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tizhi_info);
		tizhi = getIntent().getStringExtra("tizhi");
		percent = getIntent().getStringExtra("percent");	
		
		tvTiZhi = (TextView)findViewById(R.id.tv_tizhi);
		tvPercent = (TextView)findViewById(R.id.tv_percent);
		tvXingTi = (TextView)findViewById(R.id.tv_xingti);
		tvXinLi = (TextView)findViewById(R.id.tv_xinli);
		tvChangJian = (TextView)findViewById(R.id.tv_changjian);
		tvShiYing = (TextView)findViewById(R.id.tv_shiying);
		tvFaBing = (TextView)findViewById(R.id.tv_fabing);
		
		tvTiZhi.setText(tizhi);
		tvPercent.setText(percent+"%");
		initTiZhiInfo();
		
		rpbPercent = (RoundProgressBar)findViewById(R.id.rpb_percent);
		// The percent arrives as a decimal string, so it is parsed as a Double and truncated for
		// the bar; for example "37.5" shows 37. A null or non-numeric extra throws here.
		rpbPercent.setProgress(Double.valueOf(percent).intValue());
		
		btnReturn = (ImageButton)findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(btnReturnListener);		
		
		showStatusBar();
	}
	
	private View.OnClickListener btnReturnListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private void initTiZhiInfo(){
		// The map is read by five fixed keys, and any key that is absent leaves its section with
		// null text.
		Map<String,String> maps = TiZhiUtil.getInfo(tizhi);
		tvXingTi.setText(maps.get("xingti"));
		tvXinLi.setText(maps.get("xinli"));
		tvChangJian.setText(maps.get("changjian"));
		tvShiYing.setText(maps.get("shiying"));
		tvFaBing.setText(maps.get("fabing"));
	}

	@Override
	protected void onResume() {
		super.onResume();		
		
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
