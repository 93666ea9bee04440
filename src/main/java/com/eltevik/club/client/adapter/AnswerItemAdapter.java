/*
 * Renders a conversation as chat rows. Messages whose ucate is "user" appear in the user's own
 * layout, and all others appear in the other party's layout. Each inflated row holds both layouts,
 * and every bind shows one and hides the other, so a recycled row never shows both. The state flag
 * chooses between loading avatars from the server by ucid and showing fixed drawables.
 */
package com.eltevik.club.client.adapter;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Answer;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class AnswerItemAdapter extends EBaseAdapter<Answer>{
	
	/**
	 * When true, avatars load from PRE_USER_HEADER, "/" and the ucid; when false, local default
	 * drawables are used. setState does not redraw, so the new value applies only to rows bound
	 * afterwards.
	 */
	private boolean state = true;

	public AnswerItemAdapter(Context context, List<Answer> datas,XListView listView) {
		super(context, datas);
	}

	public void setState(boolean state) {
		this.state = state;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_answer_item, null);
			vh = new ViewHolder();
			vh.ivMeHeader = (ImageView) convertView.findViewById(R.id.iv_me_header);
			vh.tvMeContent = (TextView) convertView.findViewById(R.id.tv_me_content);
			vh.ivOtherHeader = (ImageView) convertView.findViewById(R.id.iv_other_header);
			vh.tvOtherContent = (TextView) convertView.findViewById(R.id.tv_other_content);
			vh.rlMsgMe = (RelativeLayout) convertView.findViewById(R.id.rl_msg_me);
			vh.llMsgOther = (LinearLayout) convertView.findViewById(R.id.ll_msg_other);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		Answer entity = getData(position);
		// A null entity returns the row untouched, so a recycled view keeps what it showed before.
		if (entity == null) {
			return convertView;
		}
		
		// Any ucate other than "user", including null, is treated as the other party.
		if (!"user".equals(entity.getUcate())) {
			vh.llMsgOther.setVisibility(View.VISIBLE);
			vh.rlMsgMe.setVisibility(View.GONE);
			if (state) {
				ImageLoader.getInstance().displayImage(ApiUrl.PRE_USER_HEADER + "/" + entity.getUcid(), vh.ivOtherHeader, Config.DOCTOR_IMG_OPTION);
			}else{
				vh.ivOtherHeader.setImageResource(R.drawable.ic_doctor_header);
			}
			vh.tvOtherContent.setText(entity.getContent());
		}else{
			vh.rlMsgMe.setVisibility(View.VISIBLE);
			vh.llMsgOther.setVisibility(View.GONE);
			if (state) {
				ImageLoader.getInstance().displayImage(ApiUrl.PRE_USER_HEADER + "/" + entity.getUcid(), vh.ivMeHeader, Config.HEADER_IMG_OPTION);
			}else{
				vh.ivMeHeader.setImageResource(R.drawable.ic_none_header);
			}
			vh.tvMeContent.setText(entity.getContent());
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView ivMeHeader = null;//我的头像
		TextView tvMeContent = null;//我的消息
		ImageView ivOtherHeader = null;//他人头像
		TextView tvOtherContent = null;//他人消息
		RelativeLayout rlMsgMe = null;//我
		LinearLayout llMsgOther = null;//他人
	}
}
