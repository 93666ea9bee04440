/*
 * Builds each row of a diary list: the creation time, the remark text and three image slots.
 * createView reuses recycled rows through a ViewHolder in the view's tag. It then clears the slots
 * and cancels their pending loads before loading thumbnails from the comma-separated images
 * string. ivImageListener opens ImageActivity with whatever URL the clicked slot's tag holds.
 */
package com.eltevik.club.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.activity.ImageActivity;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Diary;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class DiaryItemAdapter extends EBaseAdapter<Diary> {

	public DiaryItemAdapter(Context context, List<Diary> datas, XListView listView) {
		super(context, datas);
	}

	@Override
	public View createView(int position, View view,ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = mInflater.inflate(R.layout.lv_diary_item, null);
			holder = new ViewHolder();
			holder.tvTimes = (TextView) view.findViewById(R.id.tv_times);
			holder.tvRemark = (TextView) view.findViewById(R.id.tv_remark);
			holder.ivImageOne = (ImageView) view.findViewById(R.id.iv_image_one);
			holder.ivImageTwo = (ImageView) view.findViewById(R.id.iv_image_two);
			holder.ivImageThree = (ImageView) view.findViewById(R.id.iv_image_three);
			
			holder.ivImageOne.setOnClickListener(ivImageListener);
			holder.ivImageTwo.setOnClickListener(ivImageListener);
			holder.ivImageThree.setOnClickListener(ivImageListener);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Diary entity = getData(position);
		holder.tvTimes.setText(DateUtil.fmtYMDHMS(entity.getCtime()));
		holder.tvRemark.setText(entity.getRemark());
		String[] images = null;
		// Only null is checked here. An empty string still splits, and the PubUtil.isEmpty test on
		// the whole string below decides whether the slots show.
		if (entity.getImages() != null) {
			images = entity.getImages().split(",");
		}
		holder.ivImageOne.setImageBitmap(null);
		holder.ivImageTwo.setImageBitmap(null);
		holder.ivImageThree.setImageBitmap(null);
		holder.ivImageOne.setTag(null);
		holder.ivImageTwo.setTag(null);
		holder.ivImageThree.setTag(null);
		// cancelDisplayTask stops loads still pending from this row's earlier binding. Without it,
		// a late image for another entity could land in a recycled slot.
		ImageLoader.getInstance().cancelDisplayTask(holder.ivImageOne);
		ImageLoader.getInstance().cancelDisplayTask(holder.ivImageTwo);
		ImageLoader.getInstance().cancelDisplayTask(holder.ivImageThree);
		// When images exist, all three slots become visible even if fewer URLs are given, and
		// slots without a URL show no bitmap. For example, "a" shows a thumbnail in slot one and
		// two visible empty slots.
		if (images != null && !PubUtil.isEmpty(entity.getImages())&& images.length > 0) {
			holder.ivImageOne.setVisibility(View.VISIBLE);
			holder.ivImageTwo.setVisibility(View.VISIBLE);
			holder.ivImageThree.setVisibility(View.VISIBLE);
			
			// Entries after the third are ignored. A blank piece leaves its slot without a tag.
			for (int i = 0; i < images.length; i++) {
                if(!PubUtil.isEmpty(images[i])){
                    switch (i) {
                        case 0:
                            // The tag gets the plain URL before the load starts. The loader gets
                            // the URL with the 200 by 200 resize query.
                            holder.ivImageOne.setTag(images[0]);
                            ImageLoader.getInstance().displayImage(images[0]+"?x-oss-process=image/resize,m_fixed,h_200,w_200", holder.ivImageOne, Config.NORMAL_IMG_OPTION);
                            break;
                        case 1:
                            holder.ivImageTwo.setTag(images[1]);
                            ImageLoader.getInstance().displayImage(images[1]+"?x-oss-process=image/resize,m_fixed,h_200,w_200", holder.ivImageTwo, Config.NORMAL_IMG_OPTION);
                            break;
                        case 2:
                            holder.ivImageThree.setTag(images[2]);
                            ImageLoader.getInstance().displayImage(images[2]+"?x-oss-process=image/resize,m_fixed,h_200,w_200", holder.ivImageThree, Config.NORMAL_IMG_OPTION);
                            break;
                        default:
                            break;
                    }
                }
            }
		} else {
			// With no images, all three slots are hidden rather than left blank.
			holder.ivImageOne.setVisibility(View.GONE);
			holder.ivImageTwo.setVisibility(View.GONE);
			holder.ivImageThree.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Holds one row's child views, looked up once when the row is inflated.
	 */
	static class ViewHolder {
		TextView tvTimes = null;
		TextView tvRemark = null;
		ImageView ivImageOne = null;
		ImageView ivImageTwo = null;
		ImageView ivImageThree = null;
	}
	
	
	private  View.OnClickListener ivImageListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			// Any non-null tag is opened through toString. Slots whose tag was reset to null
			// ignore clicks.
			if(view.getTag() != null){
				String url = view.getTag().toString();
				Intent intent = new Intent(mContext, ImageActivity.class);
	            intent.putExtra("image", url);
	            mContext.startActivity(intent);
			}
		}
		
	};

}
