/*
 * Shows withdrawal records as rows of date, bank, amount and state. Each bind formats the creation
 * time as year-month-day. It prints the amount as a negative figure in 元 after dividing by 100.0,
 * and maps the numeric state to a label through fmtState.
 */
package com.eltevik.club.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.CashLog;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.DecimalUtil;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

/**
 * 提现清单适配器
 */
public class CashLogItemAdapter extends EBaseAdapter<CashLog> {
	
	static class ViewHolder {
		
		TextView  tvDate   = null;
		
		TextView  tvBank   = null;
		
		TextView  tvAmount = null;
		
		TextView  tvState  = null;
	}
	
	public CashLogItemAdapter(Context context, List<CashLog> mDatas, XListView lvDatas) {
		super(context, mDatas);
	}
	
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_cashlog_item, null);
			holder = new ViewHolder();
			
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvBank = (TextView) convertView.findViewById(R.id.tv_bank);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CashLog entity = getData(position);
		holder.tvDate.setText(DateUtil.fmtYMD(entity.getCtime()));
		holder.tvBank.setText(entity.getBank());
		// The leading minus is added as text to mark money going out. The stored amount itself is
		// not negated.
		holder.tvAmount.setText("-" + DecimalUtil.div(entity.getAmount(), 100.0) + "元");
		holder.tvState.setText(fmtState(entity.getState()));
		
		return convertView;
	}
	
	/**
	 * 格式化提现状态
	 */
	private String fmtState(int state) {
		// Only state 0 reads as in progress. Every other value, including negative or unknown
		// codes, reads as completed.
		return state == 0 ? "处理中" : "已完成";
	}
}
