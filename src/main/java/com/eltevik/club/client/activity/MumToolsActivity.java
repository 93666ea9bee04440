/*
 * Menu of pregnancy tools, where each of five entries opens another screen. The eat and do entries
 * open the same TabooActivity with a different cate. The recipe entry opens MumRecipeActivity, and
 * the profile entry opens BrowserActivity on a page under ApiUrl.BASE_URL. The waiting-pack entry
 * first fetches product categories and only opens ProductActivity once they arrive. onCreate binds
 * each view to its listener.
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
import com.eltevik.club.client.callback.ICateCallBack;
import com.eltevik.club.client.utils.CategoryUtil;
import com.eltevik.club.client.utils.PubUtil;

public class MumToolsActivity extends BaseActivity {
	
	private TextView tvToolsEat;  // 能不能吃
	private TextView tvToolsDo;    //  能不能做
	private LinearLayout llToolsWait;   //  待产包
	private TextView tvToolsRecipe; // 食谱建议
	private TextView tvToolsProfile; // 如何建档
	
	private ImageButton btnReturn; // 返回按钮
	
	// 能不能吃按钮
	private View.OnClickListener tvToolsEatListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MumToolsActivity.this,TabooActivity.class);
			intent.putExtra("title", "能不能吃");
			// cate selects what TabooActivity lists; title is its header text.
			intent.putExtra("cate", "eat");
			startActivity(intent);
		}
	};
	
	// 能不能做按钮
	private View.OnClickListener tvToolsDoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MumToolsActivity.this,TabooActivity.class);
			intent.putExtra("title", "能不能做");
			intent.putExtra("cate", "do");
			startActivity(intent);
		}
	};
	
	// 待产包 
	private View.OnClickListener llToolsWaitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing opens until the category request returns; on failure only a toast is shown
			// and the user stays here.
			CategoryUtil.loadCategory2(MumToolsActivity.this, "待产包",new ICateCallBack() {
				@Override
				public void onSuccess(final String[] cates) {
					// The activity start and the toast are both posted with runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(MumToolsActivity.this,ProductActivity.class);
							intent.putExtra("title", "待产包");
							intent.putExtra("group", "待产包");
							// The fetched category names go to ProductActivity as a string array.
							intent.putExtra("cates", cates);
							startActivity(intent);
						}
					});
				}
				
				@Override
				public void onError(String error) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PubUtil.show(MumToolsActivity.this, "获取产品分类信息失败");
						}
					});
				}
			});
		}
	};
	
	// 食谱建议
	private View.OnClickListener tvToolsRecipeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// No "today" extra is set, so MumRecipeActivity starts its day cursor at 0 and loads
			// from the start.
			startActivity(new Intent(MumToolsActivity.this,MumRecipeActivity.class));
		}
	};
	
	// 如何建档
	private View.OnClickListener tvToolsProfileListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MumToolsActivity.this,BrowserActivity.class);
			intent.putExtra("title","如何建档");
			// The page comes from the same server base as the API calls.
			intent.putExtra("url",ApiUrl.BASE_URL + "/static/tools/index.html");
			startActivity(intent);
		}
	};
	
	// 返回按钮
	private View.OnClickListener btnReturnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mum_tools);
		
		tvToolsEat     = (TextView) findViewById(R.id.tv_tools_eat);
		tvToolsDo      = (TextView) findViewById(R.id.tv_tools_do);
		llToolsWait    = (LinearLayout) findViewById(R.id.ll_tools_wait);
		tvToolsRecipe  = (TextView) findViewById(R.id.tv_tools_recipe);
		tvToolsProfile = (TextView) findViewById(R.id.tv_tools_profile);
		
		btnReturn      = (ImageButton) findViewById(R.id.btn_return);
		// Return only closes this screen.
		btnReturn.setOnClickListener(btnReturnListener);
		
		tvToolsEat.setOnClickListener(tvToolsEatListener);
		tvToolsDo.setOnClickListener(tvToolsDoListener);
		llToolsWait.setOnClickListener(llToolsWaitListener);
		tvToolsRecipe.setOnClickListener(tvToolsRecipeListener);
		tvToolsProfile.setOnClickListener(tvToolsProfileListener);
		
		showStatusBar();
	}
	
	@Override
	protected void onResume() {
		// Analytics session timing; the onPause call below pairs with this one.
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 结束统计
		MobclickAgent.onPause(this);
	}	
}
