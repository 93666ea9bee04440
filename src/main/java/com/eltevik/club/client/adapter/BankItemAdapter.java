/*
 * Binds banks into rows showing the bank name and its logo for a bank picker, reusing a row's
 * cached views when the list recycles it.
 */
package com.eltevik.club.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Bank;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

/**
 * 选择银行适配器
 */
public class BankItemAdapter extends EBaseAdapter<Bank> {
	
	/**
	 * Holds the two child views, looked up once per inflated row.
	 */
	static class ViewHolder {
		
		ImageView ivHeader     = null;
		
		TextView  tvBankName  = null;
	}
	
	public BankItemAdapter(Context context, List<Bank> mDatas, XListView lvDatas) {
		super(context, mDatas);
	}
	
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_bank_item, null);
			holder = new ViewHolder();
			
			holder.tvBankName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivHeader = (ImageView) convertView.findViewById(R.id.iv_header);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Bank entity = getData(position);
		// The name is stored as the text view's tag as well as shown, so it can be read back from
		// the view without knowing the row's position.
		holder.tvBankName.setTag(entity.getName());
		holder.tvBankName.setText(entity.getName());
		
		// Loads the logo from the entity's image URL through the shared ImageLoader, using the
		// app's normal image options.
		ImageLoader.getInstance().displayImage(entity.getImage(), holder.ivHeader, Config.NORMAL_IMG_OPTION);
		return convertView;
	}
	
}
