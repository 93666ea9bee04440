/*
 * Lists a user's care appointments, each row showing the nurse's avatar, name, star rating, brief,
 * level and price. Each assigned row also offers complaint and rating actions. createView picks
 * the assigned or unassigned layout by whether nid is non-empty. An unassigned row shows fixed
 * placeholder text and zero stars, and hides rlComment. The two action listeners read the Appoint
 * stored in their view's tag and open ComplainActivity or CommentActivity with its fields as
 * extras.
 */
package com.eltevik.club.client.adapter;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.activity.CommentActivity;
import com.eltevik.club.client.activity.ComplainActivity;
import com.eltevik.club.client.callback.ICallBack;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Appoint;
import com.eltevik.club.client.utils.DecimalUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class AppointItemAdapter extends EBaseAdapter<Appoint> {

	public ICallBack callBack = null;

	public AppointItemAdapter(Context context, List<Appoint> datas,
			XListView listView) {
		super(context, datas);
	}

	public void setCallBack(ICallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_appoint_item, null);
			vh = new ViewHolder();
			vh.ivHeader = (ImageView) convertView.findViewById(R.id.iv_header);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvBrief = (TextView) convertView.findViewById(R.id.tv_brief);
			vh.tvLevel = (TextView) convertView.findViewById(R.id.tv_level);
			vh.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
			vh.tvTouSu = (TextView) convertView.findViewById(R.id.tv_tousu);
			vh.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
			vh.tvTouSu.setOnClickListener(tvTouSuListener);
			vh.tvComment.setOnClickListener(tvCommentListener);
			vh.ivStarOne = (ImageView) convertView.findViewById(R.id.iv_star_one);
			vh.ivStarTwo = (ImageView) convertView.findViewById(R.id.iv_star_two);
			vh.ivStarThree = (ImageView) convertView.findViewById(R.id.iv_star_three);
			vh.ivStarFour = (ImageView) convertView.findViewById(R.id.iv_star_four);
			vh.ivStarFive = (ImageView) convertView.findViewById(R.id.iv_star_five);
			vh.rlComment = (RelativeLayout) convertView.findViewById(R.id.rl_comment);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		Appoint entity = getData(position);
		// The avatar is requested for every row, assigned or not, from PRE_USER_HEADER, "/" and
		// nid.
		String url = ApiUrl.PRE_USER_HEADER + "/"
				+ entity.getNid();
		ImageLoader.getInstance().displayImage(url, vh.ivHeader,Config.HEADER_IMG_OPTION);
		vh.tvLevel.setText(entity.getLevel());
		// The level is set before this branch, so it shows in both layouts.
		if (PubUtil.isNotEmpty(entity.getNid())) {
			vh.tvName.setText(entity.getName());
			showStar(entity.getStar(), vh);
			// The complaint and rating listeners find their appointment through these tags.
			vh.tvTouSu.setTag(entity);
			vh.tvComment.setTag(entity);
			vh.tvBrief.setText(entity.getBrief());
			// amount is divided by 100 before display and followed by the day count; e.g. amount
			// 128000 and days 26 show 1280 yuan per 26 days, in the format DecimalUtil produces.
			vh.tvAmount.setText("¥" + DecimalUtil.div(entity.getAmount(), 100.0) + "/" + entity.getDays() + "天");
			vh.rlComment.setVisibility(View.VISIBLE);
		}else {
			vh.tvName.setText("尚未分配");
			showStar(0, vh);
			vh.tvAmount.setText("待分配");
			vh.tvBrief.setText("请等待客服人员与您联系后，根据您的要求为您分配护理师！");
			vh.rlComment.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Hides all five stars, then shows the first star of them in order; e.g. star 3 shows one to
	 * three and leaves four and five hidden. A value of 0 or below shows none, and 5 or above
	 * shows all five.
	 */
	private void showStar(int star,ViewHolder vh){
		vh.ivStarOne.setVisibility(View.GONE);
		vh.ivStarTwo.setVisibility(View.GONE);
		vh.ivStarThree.setVisibility(View.GONE);
		vh.ivStarFour.setVisibility(View.GONE);
		vh.ivStarFive.setVisibility(View.GONE);
		if (star >0) {
			vh.ivStarOne.setVisibility(View.VISIBLE);
		}
		if (star > 1) {
			vh.ivStarTwo.setVisibility(View.VISIBLE);	
		}
		if (star > 2) {
			vh.ivStarThree.setVisibility(View.VISIBLE);	
		}
		if (star > 3) {
			vh.ivStarFour.setVisibility(View.VISIBLE);	
		}
		if (star > 4) {
			vh.ivStarFive.setVisibility(View.VISIBLE);	
		}
	}
	
	private OnClickListener tvTouSuListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			Appoint appoint = (Appoint) view.getTag();
			if (appoint == null) {
				return;
			}
			Intent intent = new Intent(mContext, ComplainActivity.class);
			// The complaint screen gets the appointment id, the user's nick and phone, the nurse's
			// nid and name, and the cid and cname.
			intent.putExtra("aid", appoint.getId());
			intent.putExtra("nick", appoint.getNick());
			intent.putExtra("uphone", appoint.getUphone());
			intent.putExtra("nid", appoint.getNid());
			intent.putExtra("name", appoint.getName());
			intent.putExtra("cid", appoint.getCid());
			intent.putExtra("cname", appoint.getCname());
			mContext.startActivity(intent);
		}
	};

	private OnClickListener tvCommentListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			Appoint appoint = (Appoint) view.getTag();
			if (appoint == null) {
				return;
			}
			Intent intent = new Intent(mContext, CommentActivity.class);
			// The rating screen is told this is a "nurse" rating, with zid set to the appointment
			// id and jid to the nid; the title prefixes the nurse's name with 母婴护理师.
			intent.putExtra("type", "nurse");
			intent.putExtra("zid", appoint.getId());
			intent.putExtra("jid", appoint.getNid());
			intent.putExtra("title", "母婴护理师" + appoint.getName());
			intent.putExtra("jname", appoint.getName());
			intent.putExtra("cid", appoint.getCid());
			mContext.startActivity(intent);
		}
	};

	static class ViewHolder {
		RelativeLayout rlComment = null;
		ImageView ivHeader = null;// 头像
		TextView tvName = null;// 姓名
		TextView tvBrief = null;// 简介
		TextView tvLevel = null;// 级别
		TextView tvAmount = null;
		ImageView ivStarOne;
		ImageView ivStarTwo;
		ImageView ivStarThree;
		ImageView ivStarFour;
		ImageView ivStarFive;
		TextView tvTouSu = null;// 投诉
		TextView tvComment = null;// 评价
	}
}
