/*
 * Binds a list of Doctor entries to rows of the lv_doctor_item layout. Each row shows the name,
 * title, club name, speciality text, a star rating and a header image loaded by doctor id. Two
 * click listeners are shared by every row and read the Doctor stored in the clicked view's tag, so
 * createView must re-tag the header block and the contact text on every bind. A header tap opens
 * DoctorActivity with the doctor's profile fields, and a contact tap opens AskDoctorActivity.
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

public class DoctorItemAdapter extends EBaseAdapter<Doctor> {

	/** 头像点击事件 */
	private View.OnClickListener rlHeaderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener instance serves every row, so the doctor comes from the tag set in
			// createView; a view that has not been tagged yet does nothing.
			Doctor doctor = (Doctor) v.getTag();
			if (doctor != null) {
				// The full profile, from id and name through club id and name, star score, title
				// and speciality, travels as extras under these short keys.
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
			// Only the id and name are forwarded to the question screen, unlike the header tap,
			// which sends the whole profile.
			final Doctor doctor = (Doctor) v.getTag();
			if (doctor != null) {
				Intent intent = new Intent(mContext, AskDoctorActivity.class);
				intent.putExtra("did", doctor.getId());
				intent.putExtra("name", doctor.getName());
				mContext.startActivity(intent);
			}
		}
	};

	public DoctorItemAdapter(Context context, List<Doctor> datas,
			XListView listView) {
		super(context, datas);
	}

	@Override
	public View createView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// With no view to recycle, inflate the row, look up each child once into a ViewHolder and
		// attach both listeners. A recycled view already carries its holder and listeners, so only
		// its data is rebound below.
		if (view == null) {
			view = mInflater.inflate(R.layout.lv_doctor_item, null);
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
		// Both clickable views are re-tagged with the current Doctor on every bind; without this a
		// recycled row would open the doctor it showed before.
		holder.tvContact.setTag(entity);
		holder.llHeader.setTag(entity);
		showStar(entity.getStar(), holder);
		// The header image URL is the user-header prefix plus "/" and the doctor id, so id 42
		// gives PRE_USER_HEADER + "/42".
		ImageLoader.getInstance().displayImage(
				ApiUrl.PRE_USER_HEADER + "/"
						+ entity.getId(), holder.ivHeader,
				Config.DOCTOR_IMG_OPTION);
		return view;
	}

	/**
	 * Turns a star score into zero to five visible icons. Above 0 shows 1, from 15 shows 2, from
	 * 25 shows 3, from 35 shows 4, and strictly above 45 shows 5. A score of 30 shows three, 45
	 * shows four, and 0 or less shows none.
	 */
	private void showStar(int star, ViewHolder holder) {

		// All five icons are hidden first because a recycled row keeps the visibility left by its
		// previous doctor, and the checks below only ever switch icons on.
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
	 * Holds the row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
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
