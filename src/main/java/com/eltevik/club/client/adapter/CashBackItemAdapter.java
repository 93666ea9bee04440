/*
 * Turns rebate records into rows of item title, quantity, price, rebate and date. It follows the
 * same binding pattern as the commission list, without the nick. The entity's money field feeds
 * the rebate text, and both price and money are divided by 100.0 through DecimalUtil.
 */
package com.eltevik.club.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.CashBack;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.DecimalUtil;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

/**
 * 返利清单适配器
 */
public class CashBackItemAdapter extends EBaseAdapter<CashBack> {
	
	/**
	 * Holds one row's five text views, found once and kept on the row's tag.
	 */
	static class ViewHolder {
		
		TextView  tvTitle  = null;
		
		TextView  tvNum    = null;
		
		TextView  tvPrice  = null;
		
		TextView  tvAmount = null;
		
		TextView  tvCtime  = null;
	}
	
	public CashBackItemAdapter(Context context, List<CashBack> mDatas, XListView lvDatas) {
		super(context, mDatas);
	}
	
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_cashback_item, null);
			holder = new ViewHolder();
			
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.tvCtime = (TextView) convertView.findViewById(R.id.tv_ctime);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CashBack entity = getData(position);
		// The record id is kept on the title view's tag and reset on each bind, so recycled rows
		// stay in step with their record.
		holder.tvTitle.setTag(entity.getId());
		holder.tvTitle.setText(entity.getTitle());
		holder.tvNum.setText("x" + entity.getNum());
		holder.tvPrice.setText("¥" + DecimalUtil.div(entity.getPrice(), 100.0));
		// The rebate text reads getMoney, not a separate amount getter, even though the view is
		// named tvAmount.
		holder.tvAmount.setText("返利+¥" + DecimalUtil.div(entity.getMoney(), 100.0));
		holder.tvCtime.setText(DateUtil.fmtYMD(entity.getCtime()));
		
		return convertView;
	}
	
}
