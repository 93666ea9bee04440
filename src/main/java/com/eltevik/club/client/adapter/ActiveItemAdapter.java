/*
 * Binds a list of Active entries to rows of the lv_active_item layout, each showing one image
 * loaded by URL through the shared ImageLoader. createView reuses a recycled row through the
 * ViewHolder kept in its tag, so the findViewById lookup and the click listener attachment run
 * once per inflated row. Each bind then tags the image view with the current entity and starts the
 * image load.
 */
package com.eltevik.club.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Active;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class ActiveItemAdapter extends EBaseAdapter<Active>{

	private Activity activity = null;
	
	public ActiveItemAdapter(Context context, List<Active> datas,XListView listView) {
		super(context, datas);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_active_item, null);
			vh = new ViewHolder();
			vh.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
			vh.ivImage.setOnClickListener(ivImageListener);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		Active entity = getData(position);
		// A null entity leaves the recycled row showing whatever image it held before.
		if (entity != null) {
			vh.ivImage.setTag(entity);
			ImageLoader.getInstance().displayImage(entity.getImage(), vh.ivImage, Config.NORMAL_IMG_OPTION);
		}
		
		return convertView;
	}

	private OnClickListener ivImageListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};
	
	static class ViewHolder {
		ImageView ivImage = null;// 图片
	}
}
