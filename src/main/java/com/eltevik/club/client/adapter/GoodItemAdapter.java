/*
 * Lays goods out two per list row: row n shows items 2n and 2n+1 of the backing list, each with
 * its title, price in gold coins, redemption count and image. getCount and createView both depend
 * on this pairing. A final odd item leaves the right half of its row hidden. Click handling for
 * each half is supplied from outside through the two setters.
 */
package com.eltevik.club.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Good;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class GoodItemAdapter extends EBaseAdapter<Good> {

	/**
	 * Set these before rows exist: createView attaches them only when a row view is first
	 * inflated, so a later setter call does not reach rows already built.
	 */
	private View.OnClickListener leftClickListener;
	private View.OnClickListener rightClickListener;

	public GoodItemAdapter(Context context, List<Good> datas,
			XListView listView) {
		super(context, datas);
	}

	public void setLeftClickListener(View.OnClickListener leftClickListener) {
		this.leftClickListener = leftClickListener;
	}

	public void setRightClickListener(View.OnClickListener rightClickListener) {
		this.rightClickListener = rightClickListener;
	}

	@Override
	public View createView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.lv_good_item, null);
			holder = new ViewHolder();
			holder.tvLeftTitle = (TextView) view.findViewById(R.id.tv_left_title);
			holder.tvRightTitle = (TextView) view.findViewById(R.id.tv_right_title);
			holder.tvLeftPrice = (TextView) view.findViewById(R.id.tv_left_price);
			holder.tvRightPrice = (TextView) view.findViewById(R.id.tv_right_price);
			holder.tvLeftSale = (TextView) view.findViewById(R.id.tv_left_sale);
			holder.tvRightSale = (TextView) view.findViewById(R.id.tv_right_sale);
			holder.ivLeftImage = (ImageView) view.findViewById(R.id.iv_left_image);
			holder.ivRightImage = (ImageView) view.findViewById(R.id.iv_right_image);
			holder.llLeft = (LinearLayout) view.findViewById(R.id.ll_left);
			holder.llRight = (LinearLayout) view.findViewById(R.id.ll_right);
			holder.llLeft.setOnClickListener(leftClickListener);
			holder.llRight.setOnClickListener(rightClickListener);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// This is the number of goods in the row, two unless fewer remain. With 5 goods, row 2
		// starts at index 4 and gets 5 - 4 = 1, so the sublist is subList(4, 5).
		int size =2;

		if(datas.size()-position*2<2)
		{
			size = datas.size()-position*2;
		}
		List<Good> itemList=datas.subList(position*2, position*2+size);

		if (itemList.size() > 0) {
			// The left good is stored on its title view's tag, replaced on each bind.
			holder.tvLeftTitle.setTag(itemList.get(0));
			holder.tvLeftTitle.setText(itemList.get(0).getTitle());
			holder.tvLeftPrice.setText("¥" + itemList.get(0).getPrice()+"金币");
			holder.tvLeftSale.setText(itemList.get(0).getSale()+"人兑换");
			ImageLoader.getInstance().displayImage(
					itemList.get(0).getImage(), holder.ivLeftImage,
				Config.NORMAL_IMG_OPTION);
			if (itemList.size() > 1) {
				holder.tvRightTitle.setTag(itemList.get(1));
				// The right-side views are made visible again because a recycled row may have
				// hidden them while showing a single-item last row.
				holder.tvRightTitle.setVisibility(View.VISIBLE);
				holder.tvRightTitle.setText(itemList.get(1).getTitle());
				holder.tvRightPrice.setVisibility(View.VISIBLE);
				holder.tvRightPrice.setText("¥" + itemList.get(1).getPrice()+"金币");
				holder.tvRightSale.setVisibility(View.VISIBLE);
				holder.tvRightSale.setText(itemList.get(1).getSale()+"人兑换");
				holder.ivRightImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						itemList.get(1).getImage(), holder.ivRightImage,
					    Config.NORMAL_IMG_OPTION);
			} else {
				// Only one good is left, so the right tag is cleared and the right views are
				// hidden with INVISIBLE, which keeps their layout space instead of collapsing it.
				holder.tvRightTitle.setTag(null);
				holder.tvRightTitle.setVisibility(View.INVISIBLE);
				holder.tvRightPrice.setVisibility(View.INVISIBLE);
				holder.tvRightSale.setVisibility(View.INVISIBLE);
				holder.ivRightImage.setVisibility(View.INVISIBLE);
			}		
		}

		return view;
	}

	@Override
	public int getCount() {
		// Rows needed for pairs, rounded up: 5 goods give 2 + 1 = 3 rows, 4 goods give 2, and an
		// empty list gives 0.
		return datas.size()%2>0?datas.size()/2+1:datas.size()/2;
	}

	static class ViewHolder {
		ImageView ivLeftImage = null;
		ImageView ivRightImage = null;
		TextView tvLeftTitle = null;
		TextView tvRightTitle = null;
		TextView tvLeftPrice = null;
		TextView tvRightPrice = null;
		TextView tvLeftSale = null;
		TextView tvRightSale = null;
		LinearLayout llLeft;
		LinearLayout llRight;
	}
}
