/*
 * Binds Doctor entries to rows of the lv_doctor_home layout, showing name, title, club name,
 * speciality, a star rating and a header image fetched by doctor id. The two listener fields are
 * shared by all rows and take the Doctor from the tapped view's tag, which createView resets on
 * every bind. The header block opens DoctorActivity with the doctor's profile, and the contact
 * text opens AskDoctorActivity with just id and name.
 */
package com.eltevik.club.client.adapter;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.activity.AskDoctorActivity;
import com.eltevik.club.client.activity.DoctorActivity;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Doctor;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class HomeDoctorAdapter extends EBaseAdapter<Doctor> {

	/** 头像点击事件 */
	private View.OnClickListener rlHeaderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The doctor is read from the tag rather than captured, since one listener serves
			// every row; an untagged view is ignored.
			Doctor doctor = (Doctor) v.getTag();
			if (doctor != null) {
				// Seven profile fields go across as extras: id, name, club id, star score, club
				// name, title and speciality.
				Intent intent = new Intent(mContext, DoctorActivity.class);
				intent.putExtra("did", doctor.getId());
				intent.putExtra("name", doctor.getName());
				intent.putExtra("cid", doctor.getCid());
				intent.putExtra("star", doctor.getStar());
				intent.putExtra("cname", doctor.getCname());
				intent.putExtra("title", doctor.getTitle());
				intent.putExtra("adept", doctor.getAdept());
				mContext.startActivity(intent);
			}
		}
	};

	/** 详询点击事件 */
	private View.OnClickListener tvContactListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the id and name are needed here, unlike the header tap, which forwards the
			// whole profile.
			final Doctor doctor = (Doctor) v.getTag();
			if (doctor != null) {
				Intent intent = new Intent(mContext, AskDoctorActivity.class);
				intent.putExtra("did", doctor.getId());
				intent.putExtra("name", doctor.getName());
				mContext.startActivity(intent);
			}
		}
	};

	public HomeDoctorAdapter(Context context, List<Doctor> datas,
			XListView listView) {
		super(context, datas);
	}

	@Override
	public View createView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A null view means nothing to recycle, so the row is inflated, its children are cached in
		// a ViewHolder and the listeners are attached once. Recycled views skip straight to
		// rebinding data.
		if (view == null) {
			view = mInflater.inflate(R.layout.lv_doctor_home, null);
			holder = new ViewHolder();
			holder.llHeader = (LinearLayout) view.findViewById(R.id.ll_header);
			holder.ivHeader = (ImageView) view.findViewById(R.id.iv_header);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			holder.tvCluber = (TextView) view.findViewById(R.id.tv_cluber);
			holder.tvAdept = (TextView) view.findViewById(R.id.tv_adept);
			holder.tvContact = (TextView) view.findViewById(R.id.tv_contact);
			holder.llHeader.setOnClickListener(rlHeaderListener);
			holder.tvContact.setOnClickListener(tvContactListener);
			holder.ivStarOne = (ImageView) view.findViewById(R.id.iv_star_one);
			holder.ivStarTwo = (ImageView) view.findViewById(R.id.iv_star_two);
			holder.ivStarThree = (ImageView) view
					.findViewById(R.id.iv_star_three);
			holder.ivStarFour = (ImageView) view
					.findViewById(R.id.iv_star_four);
			holder.ivStarFive = (ImageView) view
					.findViewById(R.id.iv_star_five);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Doctor entity = getData(position);
		holder.tvName.setTag(entity.getId());
		holder.tvName.setText(entity.getName());
		holder.tvTitle.setText(entity.getTitle());
		holder.tvCluber.setText(entity.getCname());
		holder.tvAdept.setText(entity.getAdept());
		// These tags must be refreshed on every bind; otherwise a recycled row would act on the
		// doctor it displayed earlier.
		holder.tvContact.setTag(entity);
		holder.llHeader.setTag(entity);
		showStar(entity.getStar(), holder);
		// The image URL joins the user-header prefix, "/" and the doctor id, so id 7 gives
		// PRE_USER_HEADER + "/7".
		ImageLoader.getInstance().displayImage(
				ApiUrl.PRE_USER_HEADER + "/"
						+ entity.getId(), holder.ivHeader,
				Config.DOCTOR_IMG_OPTION);
		return view;
	}

	/**
	 * Shows one star above 0, two from 15, three from 25, four from 35 and five only above 45. A
	 * score of 45 therefore shows four stars, 46 shows five, and a score of 0 or less shows none.
	 */
	private void showStar(int star, ViewHolder holder) {

		// Every icon is reset to GONE first, since rows are recycled and the checks below only
		// turn icons on.
		holder.ivStarOne.setVisibility(View.GONE);
		holder.ivStarTwo.setVisibility(View.GONE);
		holder.ivStarThree.setVisibility(View.GONE);
		holder.ivStarFour.setVisibility(View.GONE);
		holder.ivStarFive.setVisibility(View.GONE);
		if (star > 0) {
			holder.ivStarOne.setVisibility(View.VISIBLE);
		}
		if (star >= 15) {
			holder.ivStarTwo.setVisibility(View.VISIBLE);
		}
		if (star >= 25) {
			holder.ivStarThree.setVisibility(View.VISIBLE);
		}
		if (star >= 35) {
			holder.ivStarFour.setVisibility(View.VISIBLE);
		}
		if (star > 45) {
			holder.ivStarFive.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Caches the row's child views so each bind avoids repeated findViewById lookups.
	 */
	static class ViewHolder {
		ImageView ivHeader = null;
		TextView tvName = null;
		TextView tvTitle = null;
		TextView tvCluber = null;
		TextView tvAdept = null;
		TextView tvContact = null;
		LinearLayout llHeader = null;
		ImageView ivStarOne;
		ImageView ivStarTwo;
		ImageView ivStarThree;
		ImageView ivStarFour;
		ImageView ivStarFive;
	}

}
