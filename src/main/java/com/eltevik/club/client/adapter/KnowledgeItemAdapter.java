/*
 * Fills lv_knowledge_item rows from Knowledge entries, showing a thumbnail, title and intro. Row
 * views are recycled, with a ViewHolder cached in each view's tag. The clickable layout of each
 * row also carries its current Knowledge in its own tag. One shared listener reads that tag on
 * click and opens KnowledgeInfoActivity with the entry's id and title.
 */
package com.eltevik.club.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.activity.KnowledgeInfoActivity;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Knowledge;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

/**
 * 知识文章列表适配器
 */
public class KnowledgeItemAdapter extends EBaseAdapter<Knowledge> {

	public KnowledgeItemAdapter(Context context, List<Knowledge> list, XListView listview) {
		super(context, list);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a fresh one is inflated and
		// its child views are looked up once and cached.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_knowledge_item, null);
			holder = new ViewHolder();

			holder.ivThumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvIntro = (TextView) convertView.findViewById(R.id.tv_intro);

			holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			// The listener is attached only when a row is first built; it reads the entity from
			// the tag at click time, so a recycled row still opens whatever item it currently
			// shows.
			holder.rlItem.setOnClickListener(rlItemListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Knowledge entity = getData(position);
		// The tag is reset on every bind, so after recycling, a row that moved from position 3 to
		// position 10 opens item 10.
		holder.rlItem.setTag(entity);

		// The image request is issued on every bind, so a recycled ImageView is pointed at the new
		// thumbnail URL, using the shared option set from Config.
		ImageLoader.getInstance().displayImage(entity.getThumb(), holder.ivThumb, Config.NORMAL_IMG_OPTION);
		holder.tvTitle.setText(entity.getTitle());
		holder.tvIntro.setText(entity.getIntro());

		return convertView;
	}

	static class ViewHolder {
		ImageView ivThumb = null;
		TextView tvTitle = null;
		TextView tvIntro = null;
		RelativeLayout rlItem = null;
	}

	/**
	 * A single listener instance is shared by all rows; which item it opens depends only on the
	 * tag of the view that was clicked.
	 */
	private View.OnClickListener rlItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Knowledge entity = (Knowledge) v.getTag();
			// A view with no Knowledge tag is ignored, so clicks are safe even before a row has
			// been bound.
			if (entity != null) {
				Intent intent = new Intent(mContext, KnowledgeInfoActivity.class);
				intent.putExtra("id", entity.getId());
				intent.putExtra("title", entity.getTitle());
				mContext.startActivity(intent);
			}
		}
	};
}
