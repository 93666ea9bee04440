/*
 * Renders each Recipe as a list row and, when a row is tapped, fetches that recipe's detail over
 * HTTP and opens it in HtmlCodeActivity. createView binds recycled rows through a ViewHolder kept
 * in the row's tag. It shows the week header only where the week differs from the row above. It
 * also stores the recipe's days value on the clickable layout, and the shared llItemListener reads
 * it back to build the request URL. The HTTP callbacks post their work through the Activity given
 * to setActivity, so setActivity has to be called before any row is tapped.
 */
package com.eltevik.club.client.adapter;

import com.eltevik.club.client.cons.ApiUrl;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.activity.HtmlCodeActivity;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Recipe;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class RecipeItemAdapter extends EBaseAdapter<Recipe> {

	public RecipeItemAdapter(Context context, List<Recipe> list, XListView listview) {
		super(context, list);
	}

	/**
	 * Activity on which the HTTP callbacks run their UI work; it is null until setActivity is
	 * called.
	 */
	private Activity activity;
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row looks up its views and gets the click listener. A recycled
		// row already carries both and takes its holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_recipe_item, null);
			
			// 创建ViewHolder对象并进行数据的初始化
			holder = new ViewHolder();
			holder.llWeek = (LinearLayout) convertView.findViewById(R.id.ll_week);
			holder.tvWeek = (TextView) convertView.findViewById(R.id.tv_week);
			holder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.llItem.setOnClickListener(llItemListener);
			convertView.setTag(holder);// 将ViewHolder存储在View中
		} else {
			holder = (ViewHolder) convertView.getTag();// 重新获取ViewHolder
		}
		
		Recipe entity = getData(position);
		// The week header appears on the first row and on every row whose week differs from the
		// previous recipe's. For example, weeks 4, 4, 5 give visible, gone, visible. If the
		// previous item is null, the recycled row keeps whatever visibility it last had.
		if (position >= 1) {
			Recipe before = getData(position-1);
			if (before != null) {
				if (entity.getWeek() != before.getWeek()) {
					holder.llWeek.setVisibility(View.VISIBLE);
				} else {
					holder.llWeek.setVisibility(View.GONE);
				}
			}
		} else {
			holder.llWeek.setVisibility(View.VISIBLE);
		}
		
		// Tags are reset on every bind so a recycled row carries the current recipe's values; the
		// listener uses only the days value on llItem.
		holder.tvName.setTag(entity.getId());
		holder.llItem.setTag(entity.getDays());
		
		holder.tvWeek.setText("孕"+entity.getWeek()+"周");
		holder.tvDay.setText("+"+entity.getDay()+"天");
		holder.tvType.setText(entity.getType());
		holder.tvName.setText(entity.getName());
		
		// The image loads asynchronously into the reused ImageView, using the shared
		// Config.NORMAL_IMG_OPTION display options.
		ImageLoader.getInstance().displayImage(entity.getImage(), holder.ivImage, Config.NORMAL_IMG_OPTION);
		
		return convertView;
	}

	static class ViewHolder {
		LinearLayout llWeek;
		TextView tvWeek;
		TextView tvDay;
		TextView tvType;
		TextView tvName;
		ImageView ivImage;
		LinearLayout llItem;
	}
	
	/**
	 * One listener serves all rows and tells them apart only by the tag on the tapped view; a row
	 * without a tag does nothing.
	 */
	private View.OnClickListener llItemListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			Object tag = v.getTag();
			if (tag != null) {
				String days = tag.toString();
				
		    	if (days != null) {
					HttpHelper httpHelper = new HttpHelper();
					
					new LoadingDialog(mContext);
					httpHelper.setCallBack(new HttpCallBack(){
						// Both callbacks go through activity.runOnUiThread, so parsing the result
						// and starting the activity happen on the UI thread whatever thread the
						// helper calls back on.
						public void success(final String result){
							activity.runOnUiThread(new Runnable(){
								public void run() {
							      	// A response that ErrUtil flags is passed to handleError.
							      	// Otherwise it is parsed into a Recipe, and a null parse
							      	// result opens nothing.
							      	if(!ErrUtil.hasError(result)){
							      		Recipe entity = EntityUtil.toRecipe(result);
							      		if (entity != null) {
											Intent intent = new Intent(mContext, HtmlCodeActivity.class);
											// HtmlCodeActivity receives the recipe name under
											// "title" and its detail markup under "html".
											intent.putExtra("title", entity.getName());
											intent.putExtra("html", entity.getDetail());
											mContext.startActivity(intent);
											
							      		}
							      	} else {
							      		ErrUtil.handleError(result, mContext);
							      	}
							    }
							});
						}
				       
				       public void error(final String error) {
				    	   activity.runOnUiThread(new Runnable(){
								public void run() {
					      	    	PubUtil.show(mContext, PubUtil.ERR_GET_DATA);
					      	    }
				    	   });
				       }
					});
					
				    // The callback is set before the request starts. For a days tag of 12, the
				    // request goes to BASE_URL + "/client/recipe/info/12".
				    httpHelper.get(ApiUrl.BASE_URL + "/client/recipe/info/"+days);
		    	}
			}
		}
	};
}
