/*
 * Binds encyclopedia entries from the base adapter's data list into rows of an image and a title,
 * and opens an entry's detail page when its row is tapped. createView inflates or reuses a row and
 * stores the entry id as the tag of the clickable layout. One shared listener reads that tag,
 * requests the entry from the server with the logged-in uid and skey, and on success starts
 * HtmlCodeActivity with the returned title and HTML. The network callbacks are posted through the
 * Activity passed to setActivity, so setActivity must be called before any row is tapped.
 */
package com.eltevik.club.client.adapter;

import com.eltevik.club.client.cons.ApiUrl;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.activity.HtmlCodeActivity;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Baike;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

/**
 * 百科适配器
 */
public class BaikeItemAdapter extends EBaseAdapter<Baike> {
	
	/**
	 * Caches the row's child views on the row itself, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		
		ImageView ivImage;
		
		TextView  tvTitle;
		
		RelativeLayout rlItem;
	}
	
	/**
	 * Used only to run the HTTP callbacks on the UI thread; it stays null until setActivity is
	 * called.
	 */
	private Activity activity;
	
	public BaikeItemAdapter(Context context, List<Baike> mDatas, XListView lvDatas) {
		super(context, mDatas);
	}
	
	public void setActivity( Activity activity ) {
		this.activity = activity;
	}
	
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_baike_item, null);
			holder = new ViewHolder();
			
			holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.rlItem  = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			
			// The listener is attached once per inflated row. Which entry it opens comes from the
			// tag that is refreshed on every bind below.
			holder.rlItem.setOnClickListener(rlItemListener);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Baike entity = getData(position);
		// Resetting the tag on every bind keeps a recycled row from opening the entry it showed
		// before.
		holder.rlItem.setTag(entity.getId());
		
		ImageLoader.getInstance().displayImage(entity.getImage(), holder.ivImage, Config.NORMAL_IMG_OPTION);
		holder.tvTitle.setText(entity.getTitle());
		
		return convertView;
	}
	
	private View.OnClickListener rlItemListener = new View.OnClickListener() {
		
		@Override
		public void onClick( View v ) {
			final String uid = LoginUtil.getUid(mContext);
			final String skey = LoginUtil.getSkey(mContext);
			if ( v.getTag() != null ) {
				// The tag is the id stored in createView, turned back into text for the request
				// path.
				String bid = v.getTag().toString();
				HttpHelper helper = new HttpHelper();
				final LoadingDialog dialog = new LoadingDialog(mContext);
				helper.setCallBack(new HttpCallBack() {
					
					@Override
					public void success( final String result ) {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								dialog.dismiss();
								// Even a successful response can carry a server error, which
								// ErrUtil handles instead of opening the page. If EntityUtil
								// cannot build a Baike from the body, nothing happens.
								if ( !ErrUtil.hasError(result) ) {
									Baike info = EntityUtil.toBaike(result);
									if ( info != null ) {
										Intent intent = new Intent(mContext, HtmlCodeActivity.class);
										intent.putExtra("title", info.getTitle());
										intent.putExtra("html", info.getDetail());
										mContext.startActivity(intent);
									}
								} else {
									ErrUtil.handleError(result, mContext);
								}
							}
						});
					}
					
					@Override
					public void error( String error ) {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								PubUtil.show(mContext, PubUtil.ERR_GET_DATA);
							}
						});
					}
				});
				// The path is BASE_URL + /client/baike/info/<uid>/<bid>, and skey is passed
				// separately as the second argument.
				helper.get(ApiUrl.BASE_URL + "/client/baike/info/" + uid + "/" + bid, "skey=" + skey);
			}
		}
	};
}
