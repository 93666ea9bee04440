/*
 * Shows club members as rows with a header image fetched by member id, a nickname, a formatted
 * level, a join date and a phone button. The button does not act by itself. Its click hands the
 * member's user value, as text, to an OnCallBack registered through setCallBack, leaving the
 * hosting screen to decide what to do with it.
 */
package com.eltevik.club.client.adapter;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Member;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class MemberItemAdapter extends EBaseAdapter<Member> {

	private OnCallBack callBack;
	/** 电话点击事件 */
   private View.OnClickListener btnMobileListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap is ignored when the button has not been tagged yet or when no callback has
			// been registered.
			if (v.getTag() != null && callBack != null) {
				callBack.onCall(v.getTag().toString());
			}
		}
	};

	public MemberItemAdapter(Context context, List<Member> datas,
			XListView listView) {
		super(context, datas);
	}

	public void setCallBack(OnCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public View createView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.lv_member_item, null);
			holder = new ViewHolder();
			holder.ivHeader = (ImageView) view.findViewById(R.id.iv_header);
			holder.tvNick = (TextView) view.findViewById(R.id.tv_nick);
			holder.tvLevel = (TextView) view.findViewById(R.id.tv_level);
			holder.btnMobile = (Button) view.findViewById(R.id.btn_mobile);
			holder.tvCtime = (TextView) view.findViewById(R.id.tv_ctime);
			// The listener is attached once at inflation; because it reads the value from the tag,
			// a recycled row reports the member it now shows.
			holder.btnMobile.setOnClickListener(btnMobileListener);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Member entity = getData(position);
		holder.tvNick.setTag(entity.getId());
		holder.tvNick.setText(entity.getNick());
		holder.tvLevel.setText(PubUtil.fmtLevel(entity.getLevel()));
		ImageLoader.getInstance().displayImage(
				ApiUrl.PRE_USER_HEADER + "/"+entity.getId(), holder.ivHeader,
				Config.HEADER_IMG_OPTION);
		// The value tagged here is what onCall receives, after toString.
		holder.btnMobile.setTag(entity.getUser());
		// The join time is shown as a date only, after a fixed "加入时间: " label.
		holder.tvCtime.setText("加入时间: "+DateUtil.fmtYMD(entity.getCtime()));
		return view;
	}

	static class ViewHolder {
		ImageView ivHeader = null;
		TextView tvNick = null;
		TextView tvLevel = null;
		Button btnMobile = null;
		TextView tvCtime = null;
	}

	/**
	 * Implemented by the list's owner to receive the phone value from a tapped row button.
	 */
	public interface OnCallBack {
		public void onCall(String phone);
	}

}
