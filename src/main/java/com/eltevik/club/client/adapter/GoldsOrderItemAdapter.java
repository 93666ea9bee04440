/*
 * Lists gold-coin orders as rows with an image, a title and the total amount followed by 金币.
 * Tapping a row opens GoldsOrderInfoActivity with the order's fields as extras. The single row
 * listener reads the GoldOrder stored on the clicked layout, so createView re-tags that layout on
 * every bind.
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
import com.eltevik.club.client.activity.GoldsOrderInfoActivity;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.GoldOrder;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class GoldsOrderItemAdapter extends EBaseAdapter<GoldOrder> {

	private View.OnClickListener rlItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The order comes from the rl_item tag set in createView; a view with no tag does
			// nothing.
			GoldOrder order = (GoldOrder) v.getTag();
			if (order != null) {
				Intent intent = new Intent(mContext, GoldsOrderInfoActivity.class);
				intent.putExtra("oid", order.getId());
				intent.putExtra("subject", order.getTitle());
				// The unit price is derived as the total amount divided by the quantity, so amount
				// 300 with num 3 gives 100. The total itself is sent separately under "total".
				intent.putExtra("price", order.getAmount() / order.getNum());
				intent.putExtra("num", order.getNum());
				intent.putExtra("total", order.getAmount());
				intent.putExtra("image", order.getImage());
				intent.putExtra("seller", order.getSeller());
				intent.putExtra("uname", order.getUname());
				intent.putExtra("uphone", order.getUphone());
				intent.putExtra("uaddr", order.getUaddr());
				intent.putExtra("express", order.getExpress());
				intent.putExtra("exno", order.getExno());
				intent.putExtra("ctime", order.getCtime());
				intent.putExtra("state", order.getState());
				mContext.startActivity(intent);
			}
		}
	};

	public GoldsOrderItemAdapter(Context context, List<GoldOrder> datas,
			XListView listView) {
		super(context, datas);
	}

	@Override
	public View createView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// The listener is attached only when the row is inflated. It still works after recycling
		// because it looks up the order from the tag instead of capturing it.
		if (view == null) {
			view = mInflater.inflate(R.layout.lv_golds_order_item, null);
			holder = new ViewHolder();
			holder.ivImage = (ImageView) view.findViewById(R.id.iv_image);
			holder.tvSubject = (TextView) view.findViewById(R.id.tv_subject);
			holder.tvGolds = (TextView) view.findViewById(R.id.tv_golds);		
			holder.rlItem = (RelativeLayout) view.findViewById(R.id.rl_item);
			holder.rlItem.setOnClickListener(rlItemListener);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		GoldOrder entity = getData(position);
		ImageLoader.getInstance().displayImage(entity.getImage(),
				holder.ivImage, Config.NORMAL_IMG_OPTION);
		holder.tvSubject.setText(entity.getTitle());
		holder.tvGolds.setText(entity.getAmount() + "金币");
		// The row is re-tagged on every bind so a recycled row opens the order it now shows.
		holder.rlItem.setTag(entity);
		return view;
	}

	static class ViewHolder {
		ImageView ivImage = null;
		TextView tvSubject = null;
		TextView tvGolds = null;		
		RelativeLayout rlItem = null;
	}

}
