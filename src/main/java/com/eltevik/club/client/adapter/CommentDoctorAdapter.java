/*
 * Binds reviews into rows with the reviewer's nick, a one-to-five star score, the review text, the
 * reviewer's header image and up to three attached photos. The photos arrive as a single
 * comma-separated string, which createView splits and loads into three fixed image slots. The
 * photo area is hidden when no usable piece remains. Star views and photo slots are reset on every
 * bind, because rows are recycled and would otherwise keep the previous review's state.
 */
package com.eltevik.club.client.adapter;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Comment;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

/**
 * 美模评价适配器
 */
public class CommentDoctorAdapter extends EBaseAdapter<Comment> {
	
	/**
	 * Caches twelve views per row: nick, content, header, the photo container with its three
	 * slots, and five stars.
	 */
	static class ViewHolder {
		
		TextView  tvNick     = null;
		
		TextView  tvContent  = null;
		
		ImageView ivHeader   = null;
		
		RelativeLayout rlImage = null;
		
		ImageView ivStarOne   = null;
		
		ImageView ivStarTwo   = null;
		
		ImageView ivStarThree = null;
		
		ImageView ivStarFour  = null;
		
		ImageView ivStarFive  = null;
		
		ImageView ivImageOne = null;
		
		ImageView ivImageTwo = null;
		
		ImageView ivImageThree = null;
	}
	
	public CommentDoctorAdapter(Context context, List<Comment> mDatas, XListView lvDatas) {
		super(context, mDatas);
	}
	
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_comment_doctor, null);
			holder = new ViewHolder();
			
			holder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.ivHeader = (ImageView) convertView.findViewById(R.id.iv_header);
			holder.ivStarOne = (ImageView) convertView.findViewById(R.id.iv_star_one);
			holder.ivStarTwo = (ImageView) convertView.findViewById(R.id.iv_star_two);
			holder.ivStarThree = (ImageView) convertView.findViewById(R.id.iv_star_three);
			holder.ivStarFour = (ImageView) convertView.findViewById(R.id.iv_star_four);
			holder.ivStarFive = (ImageView) convertView.findViewById(R.id.iv_star_five);
			holder.rlImage = (RelativeLayout) convertView.findViewById(R.id.rl_image);
			holder.ivImageOne = (ImageView) convertView.findViewById(R.id.iv_image_one);
			holder.ivImageTwo = (ImageView) convertView.findViewById(R.id.iv_image_two);
			holder.ivImageThree = (ImageView) convertView.findViewById(R.id.iv_image_three);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Comment entity = getData(position);
		holder.tvNick.setText(entity.getNick());
		showStar(entity.getScore(), holder);
		
		holder.tvContent.setText(entity.getContent());
		
		// The header is fetched by the reviewer's uid under PRE_USER_HEADER, using the
		// header-specific image options rather than the normal ones used for photos.
		String headerUrl = ApiUrl.PRE_USER_HEADER + "/" + entity.getUid();
		ImageLoader.getInstance().displayImage(headerUrl, holder.ivHeader, Config.HEADER_IMG_OPTION);
		
		String[] imgs  = null;
		// A null or empty images string leaves imgs null, which hides the photo area below.
		if ( entity.getImages() != null && !"".equals(entity.getImages()) ) {
			imgs = entity.getImages().split(",");
		}
		
		// All three slots are cleared first because a slot skipped below would otherwise keep a
		// photo from the row's previous review.
		holder.ivImageOne.setImageBitmap(null);
		holder.ivImageTwo.setImageBitmap(null);
		holder.ivImageThree.setImageBitmap(null);
		
		// String.split drops trailing empty pieces, so a value consisting of a lone comma yields
		// an empty array and also hides the area.
		if ( imgs != null && imgs.length > 0 ) {
			holder.rlImage.setVisibility(View.VISIBLE);
			for (int i=0; i<imgs.length; ++i ) {
				// Empty pieces are skipped but still use up their index, so "a,,b" fills slots one
				// and three and leaves two blank. Pieces past the third are ignored by the switch.
				if ( !PubUtil.isEmpty(imgs[i]) ) {
					switch (i) {
					case 0:
						ImageLoader.getInstance().displayImage(imgs[0], holder.ivImageOne, Config.NORMAL_IMG_OPTION);
						break;
					case 1:
						ImageLoader.getInstance().displayImage(imgs[1], holder.ivImageTwo, Config.NORMAL_IMG_OPTION);
						break;
					case 2:
						ImageLoader.getInstance().displayImage(imgs[2], holder.ivImageThree, Config.NORMAL_IMG_OPTION);
						break;
					}
				}
			}
		} else {
			holder.rlImage.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * 显示评价星级
	 */
	private void showStar( int score, ViewHolder holder ) {
		// recycled rows may still show stars of a previous item
		holder.ivStarOne.setVisibility(View.GONE);
		holder.ivStarTwo.setVisibility(View.GONE);
		holder.ivStarThree.setVisibility(View.GONE);
		holder.ivStarFour.setVisibility(View.GONE);
		holder.ivStarFive.setVisibility(View.GONE);
		
		// Each check adds one more star, so a score n from 1 to 5 shows n stars. Any higher score
		// shows five, and zero or below shows none.
		if ( score > 0 ) {
			holder.ivStarOne.setVisibility(View.VISIBLE);
		}
		if ( score > 1 ) {
			holder.ivStarTwo.setVisibility(View.VISIBLE);
		}
		if ( score > 2 ) {
			holder.ivStarThree.setVisibility(View.VISIBLE);
		}
		if ( score > 3 ) {
			holder.ivStarFour.setVisibility(View.VISIBLE);
		}
		if ( score > 4 ) {
			holder.ivStarFive.setVisibility(View.VISIBLE);
		}
	}
	
}
