/*
 * Renders Taboo entries as list rows with an image, a name, an intro and four status icons, and
 * opens a web page for an entry when its row is tapped. createView binds through a ViewHolder
 * stored in the row's tag. It also puts the whole Taboo on the clickable layout, so the single
 * rlItemListener reads the entry back without a position lookup. setDrawableValue turns each of
 * the entry's four integer flags into a left-hand icon on its TextView.
 */
package com.eltevik.club.client.adapter;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.activity.BrowserActivity;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Taboo;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

/**
 * <p>文件名称：TabooItemAdapter.java</p>
 * <p>文件描述：禁忌选项adapter</p>
 */
public class TabooItemAdapter extends EBaseAdapter<Taboo> {

	public TabooItemAdapter(Context context, List<Taboo> list, XListView listview) {
		super(context, list);
	}
	
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up and the click listener attached only once per inflated row; recycled
		// rows reuse the holder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_taboo_item, null);
			holder = new ViewHolder();

			holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tvItem = (TextView) convertView.findViewById(R.id.tv_item);
			holder.tvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
			holder.tvYunQi = (TextView) convertView.findViewById(R.id.tv_yunqi);
			holder.tvBuru = (TextView) convertView.findViewById(R.id.tv_buru);
			holder.tvYueZi = (TextView) convertView.findViewById(R.id.tv_yuezi);
			holder.tvYouEr = (TextView) convertView.findViewById(R.id.tv_youer);

			holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.rlItem.setOnClickListener(rlItemListener);

			convertView.setTag(holder);// 将ViewHolder存储在View中
		} else {
			holder = (ViewHolder) convertView.getTag();// 重新获取ViewHolder
		}
		
		Taboo entity = getData(position);
		// The entity is re-tagged on every bind, so a recycled row opens the entry it currently
		// shows.
		holder.rlItem.setTag(entity);
		
		ImageLoader.getInstance().displayImage(entity.getImage(), holder.ivImage, Config.NORMAL_IMG_OPTION);
		holder.tvItem.setText(entity.getItem());
		holder.tvIntro.setText(entity.getIntro());
		
		// Each of the four status TextViews gets its icon from a separate flag on the entity.
		setDrawableValue(holder.tvYunQi, entity.getYunqi());
		setDrawableValue(holder.tvBuru, entity.getBuru());
		setDrawableValue(holder.tvYueZi, entity.getYuezi());
		setDrawableValue(holder.tvYouEr, entity.getYouer());
		
		return convertView;
	}

	static class ViewHolder {
		ImageView ivImage = null;
		TextView tvItem = null;
		TextView tvIntro = null;
		TextView tvYunQi = null;
		TextView tvBuru = null;
		TextView tvYueZi = null;
		TextView tvYouEr = null;
		RelativeLayout rlItem = null;
	}
	
	/**
	 * Flags 0, 1 and 2 select ic_taboo_not, ic_taboo_can and ic_taboo_shen, so a flag of 1 shows
	 * ic_taboo_can. setBounds is required because setCompoundDrawables draws using the drawable's
	 * own bounds, here 46 by 46 pixels.
	 */
	private void setDrawableValue(TextView tv, int flag) {
		Drawable drawable;
		switch (flag) {
			case 0:
				drawable = mContext.getResources().getDrawable(R.drawable.ic_taboo_not);
				drawable.setBounds(0, 0, 46, 46);
				tv.setCompoundDrawables(drawable, null, null, null);
				break;
			case 1:
				drawable = mContext.getResources().getDrawable(R.drawable.ic_taboo_can);
				drawable.setBounds(0, 0, 46, 46);
				tv.setCompoundDrawables(drawable, null, null, null);
				break;
			case 2:
				drawable = mContext.getResources().getDrawable(R.drawable.ic_taboo_shen);
				drawable.setBounds(0, 0, 46, 46);
				tv.setCompoundDrawables(drawable, null, null, null);
				break;
			// Any other flag leaves the TextView's current icon untouched, which on a recycled row
			// is the icon of an earlier entry.
			default:
				break;
		}
	}

	private View.OnClickListener rlItemListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the Taboo stored in createView; a null tag opens nothing.
			Taboo entity = (Taboo)v.getTag();
			
			if (entity != null) {
				Intent intent = new Intent(mContext, BrowserActivity.class);
				intent.putExtra("title", entity.getItem());
				// The page title is the entry's item text. For id 7, the URL is BASE_URL +
				// "/client/taboo/html/info/7".
				intent.putExtra("url", ApiUrl.BASE_URL + "/client/taboo/html/info/" + entity.getId());
				mContext.startActivity(intent);
			}
		}
	};
}
