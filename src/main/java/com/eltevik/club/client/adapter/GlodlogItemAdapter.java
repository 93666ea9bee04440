/*
 * Shows a list of gold-coin log entries. Each row gives the entry title, its creation time
 * formatted with date and time, and the signed amount, coloured by whether coins were spent or
 * gained.
 */
package com.eltevik.club.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.Goldlog;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class GlodlogItemAdapter extends EBaseAdapter<Goldlog> {

	public GlodlogItemAdapter(Context context, List<Goldlog> datas,
			XListView listView) {
		super(context, datas);
	}

	@Override
	public View createView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and has its three text views looked up; a recycled row
		// reuses the holder kept in its tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.lv_goldlog_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
			holder.tvGolds = (TextView) view.findViewById(R.id.tv_golds);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Goldlog entity = getData(position);
		holder.tvTitle.setText(entity.getTitle());
		holder.tvDate.setText(DateUtil.fmtYMDHMS(entity.getCtime()));
		// A negative amount prints its own minus sign, so -20 shows "-20". Zero and positive
		// amounts get an explicit plus, so 20 shows "+20" and 0 shows "+0". The colour is set in
		// both branches so a recycled row never keeps the previous entry's colour.
		if (entity.getAmount() < 0) {
			holder.tvGolds.setTextColor(0xFF3EB859);
			holder.tvGolds.setText(entity.getAmount() + "");
		} else {
			holder.tvGolds.setTextColor(0xFFF264AB);
			holder.tvGolds.setText("+" + entity.getAmount());
		}
		return view;
	}

	static class ViewHolder {
		TextView tvTitle = null;
		TextView tvDate = null;
		TextView tvGolds = null;
	}

}
