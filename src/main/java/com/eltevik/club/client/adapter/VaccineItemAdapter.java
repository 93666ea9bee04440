/*
 * Shows each Vaccine's name and time in a list row and opens VaccineInfoActivity for it when the
 * row is tapped. Rows reuse a ViewHolder kept in the view's tag, and the Vaccine itself is stored
 * on the clickable layout for the shared rlItemListener to read. Taps do nothing until setActivity
 * supplies the Activity that starts the detail screen.
 */
package com.eltevik.club.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevik.club.client.R;
import com.eltevik.club.client.activity.VaccineInfoActivity;
import com.eltevik.club.client.entity.Vaccine;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

/**
 * <p>文件名称：VaccineItemAdapter.java</p>
 * <p>文件描述：疫苗选项adapter</p>
 */
public class VaccineItemAdapter extends EBaseAdapter<Vaccine> {

	public VaccineItemAdapter(Context context, List<Vaccine> list, XListView listview) {
		super(context, list);
	}
	
	/**
	 * Activity used to start the detail screen; while it is null, row taps are ignored.
	 */
	private Activity activity;
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_vaccine_item, null);
			holder = new ViewHolder();

			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.rlItem.setOnClickListener(rlItemListener);
			
			convertView.setTag(holder);// 将ViewHolder存储在View中
		} else {
			holder = (ViewHolder) convertView.getTag();// 重新获取ViewHolder
		}
		
		Vaccine entity = getData(position);
		// The entity is re-tagged on every bind, so a recycled row opens the vaccine it currently
		// shows.
		holder.rlItem.setTag(entity);
		
		holder.tvName.setText(entity.getName());
		holder.tvTime.setText(entity.getTime());
		
		return convertView;
	}

	static class ViewHolder {
		TextView tvName = null;
		TextView tvTime = null;
		RelativeLayout rlItem;
	}
	
	private View.OnClickListener rlItemListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		      	// Both a missing Activity and a missing tag end the tap without any action.
		      	if (activity != null) {
			      	Vaccine entity = (Vaccine)v.getTag();
		    	
		    		if (entity != null) {
						Intent intent = new Intent(activity, VaccineInfoActivity.class);
						// The detail screen receives the vaccine's id under "id" and its name
						// under "title".
						intent.putExtra("id", entity.getId());
						intent.putExtra("title", entity.getName());
						activity.startActivity(intent);
			      	}
		      	}
		}
	};
}
