/*
 * Lists club members as rows of name, brief, city-area address, a header image and a row of stars.
 * The header URL is built from ApiUrl.PRE_USER_HEADER and the member id rather than from an image
 * field. showStar turns the member's star value into zero to five visible star icons using fixed
 * thresholds. It hides all five first, so recycled rows do not keep stale stars.
 */
package com.eltevik.club.client.adapter;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Cluber;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

/**
 * 会员适配器
 */
public class CluberItemAdapter extends EBaseAdapter<Cluber> {
	
	/**
	 * Holds the row's text and image views plus the five star views, which showStar switches
	 * individually.
	 */
	static class ViewHolder {
		
		TextView  tvName        = null;
		
		TextView  tvBrief       = null;
		
		ImageView ivImage       = null;
		
		TextView  tvAddress     = null;
		
		ImageView ivStarOne     = null;
		
		ImageView ivStarTwo     = null;
		
		ImageView ivStarThree   = null;
		
		ImageView ivStarFour    = null;
		
		ImageView ivStarFive    = null;
	}
	
	public CluberItemAdapter(Context context, List<Cluber> mDatas, XListView lvDatas) {
		super(context, mDatas);
	}
	
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_cluber_item, null);
			holder = new ViewHolder();
			
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvBrief = (TextView) convertView.findViewById(R.id.tv_brief);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.ivStarOne = (ImageView) convertView.findViewById(R.id.iv_star_one);
			holder.ivStarTwo = (ImageView) convertView.findViewById(R.id.iv_star_two);
			holder.ivStarThree = (ImageView) convertView.findViewById(R.id.iv_star_three);
			holder.ivStarFour = (ImageView) convertView.findViewById(R.id.iv_star_four);
			holder.ivStarFive = (ImageView) convertView.findViewById(R.id.iv_star_five);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Cluber entity = getData(position);
		// The whole member object, not just its id, is stored on the name view's tag.
		holder.tvName.setTag(entity);
		holder.tvName.setText(entity.getName());
		holder.tvBrief.setText(entity.getBrief());
		
		showStar(entity.getStar(), holder);
		
		// The address is city and area joined by a spaced dash, for example Shanghai - Pudong.
		holder.tvAddress.setText(entity.getCity() + " - " + entity.getArea());
		
		ImageLoader.getInstance().displayImage(ApiUrl.PRE_USER_HEADER + "/" + entity.getId(), holder.ivImage, Config.NORMAL_IMG_OPTION);
		return convertView;
	}
	
	/**
	 * 显示星级
	 */
	private void showStar( int star, ViewHolder holder ) {
		holder.ivStarOne.setVisibility(View.GONE);
		holder.ivStarTwo.setVisibility(View.GONE);
		holder.ivStarThree.setVisibility(View.GONE);
		holder.ivStarFour.setVisibility(View.GONE);
		holder.ivStarFive.setVisibility(View.GONE);
		
		// The thresholds are uneven. A value of 1 to 14 gives one star, 15 to 24 two, 25 to 34
		// three, 35 to 45 four, and 46 or more five. So a value of 30 lights three stars, exactly
		// 45 still shows four, and zero or a negative value shows none.
		if ( star > 0 ) {
			holder.ivStarOne.setVisibility(View.VISIBLE);
		}
		if ( star >= 15 ) {
			holder.ivStarTwo.setVisibility(View.VISIBLE);
		}
		if ( star >= 25 ) {
			holder.ivStarThree.setVisibility(View.VISIBLE);
		}
		if ( star >= 35 ) {
			holder.ivStarFour.setVisibility(View.VISIBLE);
		}
		if ( star > 45 ) {
			holder.ivStarFive.setVisibility(View.VISIBLE);
		}
	}
	
}
