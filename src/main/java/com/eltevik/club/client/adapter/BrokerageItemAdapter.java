/*
 * Turns commission records into list rows showing the buyer's nick, item title, quantity, price,
 * commission and creation date. Price and commission are divided by 100.0 through DecimalUtil
 * before display. Dates are formatted as year-month-day through DateUtil.
 */
package com.eltevik.club.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.Brokerage;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.DecimalUtil;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

/**
 * 佣金清单适配器
 */
public class BrokerageItemAdapter extends EBaseAdapter<Brokerage> {
	
	/**
	 * Caches the six text views of one row, so a recycled row is refilled without new lookups.
	 */
	static class ViewHolder {
		
		TextView  tvNick  = null;
		
		TextView  tvTitle = null;
		
		TextView  tvNum   = null;
		
		TextView  tvPrice = null;
		
		TextView  tvMoney = null;
		
		TextView  tvCtime = null;
	}
	
	public BrokerageItemAdapter(Context context, List<Brokerage> mDatas, XListView lvDatas) {
		super(context, mDatas);
	}
	
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_brokerage_item, null);
			holder = new ViewHolder();
			
			holder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tvCtime = (TextView) convertView.findViewById(R.id.tv_ctime);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Brokerage entity = getData(position);
		// The record id is kept on the title view's tag and refreshed on each bind, so it matches
		// the row's current record.
		holder.tvTitle.setTag(entity.getId());
		holder.tvNick.setText(entity.getNick());
		holder.tvTitle.setText(entity.getTitle());
		holder.tvNum.setText("x" + entity.getNum());
		// Price and commission both go through DecimalUtil.div with 100.0, so the stored values
		// are in hundredths of the amount shown after the ¥ sign.
		holder.tvPrice.setText("¥" + DecimalUtil.div(entity.getPrice(), 100.0));
		holder.tvMoney.setText("佣金+¥" + DecimalUtil.div(entity.getMoney(), 100.0));
		holder.tvCtime.setText(DateUtil.fmtYMD(entity.getCtime()));

		return convertView;
	}
	
}
