/*
 * Shows a user's saved addresses and lets each row set the default address, open the edit screen
 * or delete the address on the server. createView binds an Address to a recycled row and stores
 * that entity, or its id for the remove button, in each clickable view's tag, so the shared
 * listeners can read back which row was touched. The default and delete actions post form requests
 * with the uid and skey from LoginUtil. They then update the inherited datas list on the UI thread
 * and redraw. setActivity and setCallBack need to be called first, because the row-click and
 * request handlers use both without a null check.
 */
package com.eltevik.club.client.adapter;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevik.club.client.R;
import com.eltevik.club.client.activity.AddAddressActivity;
import com.eltevik.club.client.activity.AddressActivity;
import com.eltevik.club.client.callback.IAddressCallBack;
import com.eltevik.club.client.entity.Address;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.ConfirmDialog;
import com.eltevik.club.client.widget.ConfirmDialog.OnOKListener;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.widget.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class AddressItemAdapter extends EBaseAdapter<Address> {
	private AddressActivity activity = null;

	/**
	 * Receives row clicks as onItemClick("item", address); one listener serves both the item body
	 * and its bottom bar.
	 */
	private IAddressCallBack callBack = null;
	
	public AddressItemAdapter(Context context, List<Address> datas,
			XListView listView) {
		super(context, datas);
	}

	public void setActivity(AddressActivity activity) {
		this.activity = activity;
	}

	public void setCallBack(IAddressCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_address_item, null);
			vh = new ViewHolder();
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
			vh.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			vh.cbDefault = (CheckBox) convertView.findViewById(R.id.cb_default);
			vh.tvEdit = (TextView) convertView.findViewById(R.id.tv_edit);
			vh.tvRemove = (TextView) convertView.findViewById(R.id.tv_remove);
			vh.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
			vh.rlBottom = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
			// Listeners are attached once per inflated row and find their data through view tags
			// that are reset on every bind, so a recycled row reports the entity it currently
			// shows.
			vh.cbDefault.setOnClickListener(cbDefaultListener);
			vh.llItem.setOnClickListener(llItemListener);
			vh.rlBottom.setOnClickListener(llItemListener);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Address entity = getData(position);
		vh.tvName.setText(entity.getName());
		vh.tvPhone.setText(entity.getPhone());
		// Area and detail are joined with no separator between them.
		vh.tvAddress.setText(entity.getArea() + entity.getDetail());
		vh.cbDefault.setChecked(entity.getIsdef());
		vh.cbDefault.setTag(entity);
		vh.tvEdit.setTag(entity);
		vh.tvEdit.setOnClickListener(tvEditListener);
		// The remove button carries only the id string, which tvRemoveListener reads back with
		// toString.
		vh.tvRemove.setTag(entity.getId());
		vh.tvRemove.setOnClickListener(tvRemoveListener);
		vh.llItem.setTag(entity);
		vh.rlBottom.setTag(entity);
		return convertView;
	}

	private OnClickListener llItemListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			Address address = (Address) view.getTag();
			if (address == null) {
				return;
			}
			callBack.onItemClick("item", address);
		}
	};

	private OnClickListener cbDefaultListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			final CheckBox cbDefault = (CheckBox) view;
			if (cbDefault == null) {
				return;
			}
			final Address address = (Address) view.getTag();
			// 默认地址不能直接取消，保持选中
			if (!cbDefault.isChecked() || address == null) {
				cbDefault.setChecked(true);
				return;
			}
			String id = address.getId();
			String uid = LoginUtil.getUid(mContext);
			String name = address.getName();
			String phone = address.getPhone();
			String area = address.getArea();
			String detail = address.getDetail();
			// isdef is always "true" at this point, because the unchecked case has already
			// returned above.
			String isdef = cbDefault.isChecked() ? "true" : "false";
			String skey = LoginUtil.getSkey(mContext);
			HttpHelper httpHelper = new HttpHelper();
			final LoadingDialog dialog = new LoadingDialog(mContext);
			// Both callback branches switch to the UI thread through activity before dismissing
			// the dialog or touching datas.
			httpHelper.setCallBack(new HttpCallBack() {

				@Override
				public void success(final String result) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dialog.dismiss();
							// 修改成功
							if (PubUtil.SUCCESS.equals(result)) {
								PubUtil.show(mContext, "设置成功");
								// 重置所有数据的默认状态
								for (int i = 0; i < datas.size(); i++) {
									// Entries matching the chosen id are flagged default and all
									// others are cleared; e.g. ids A, B, C with B chosen become
									// false, true, false.
									if (address.getId()
											.equals(datas.get(i).getId())) {
										datas.get(i).setIsdef(true);
									} else {
										datas.get(i).setIsdef(false);
									}
								}
								notifyDataSetChanged();
							} else {
								// Any other response body is handed to ErrUtil for handling.
								ErrUtil.handleError(result, mContext);
							}
						}
					});
				}

				@Override
				public void error(String error) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dialog.dismiss();
							PubUtil.show(mContext, PubUtil.ERR_GET_DATA);
						}
					});
				}
			});
			String url = ApiUrl.BASE_URL + "/client/address/update";
			// Name, phone, area and detail are URL-encoded so spaces, ampersands or non-ASCII text
			// cannot split the form body; id, uid and isdef are sent as they are.
			String param = "id=" + id + "&uid=" + uid + "&name=" + encode(name)
					+ "&phone=" + encode(phone) + "&area=" + encode(area) + "&detail=" + encode(detail)
					+ "&isdef=" + isdef;
			String head = "skey=" + skey;
			// The loading dialog is shown once post has been issued, and whichever callback branch
			// runs dismisses it.
			httpHelper.post(url, param, head);
			dialog.show();
		}
	};

	private OnClickListener tvEditListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			Address address = (Address) view.getTag();
			if (address == null) {
				return;
			}
			// The edit screen receives the "edit" flag and every field of the address; the host
			// activity gets its result under request code 200, and nothing starts if setActivity
			// was never called.
			Intent intent = new Intent(mContext, AddAddressActivity.class);
			intent.putExtra("flag", "edit");
			intent.putExtra("uuid", address.getId());
			intent.putExtra("name", address.getName());
			intent.putExtra("phone", address.getPhone());
			intent.putExtra("area", address.getArea());
			intent.putExtra("detail", address.getDetail());
			intent.putExtra("isdef", address.getIsdef());
			if (activity != null) {
				activity.startActivityForResult(intent, 200);
			}
		}
	};

	private OnClickListener tvRemoveListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag holds the address id set in createView; the confirm dialog decides whether
			// the delete request runs.
			final String aid = view.getTag().toString();
			ConfirmDialog dialog = new ConfirmDialog(mContext,
					new OnOKListener() {

						@Override
						public void getDialogValue(String value,
								final ConfirmDialog dialog) {
							// Only the "confirm" value sends the delete request; any value closes
							// the dialog at the end.
							if ("confirm".equals(value)) {
								String uid = LoginUtil.getUid(mContext);
								String skey = LoginUtil.getSkey(mContext);
								HttpHelper httpHelper = new HttpHelper();
								final LoadingDialog loadingDialog = new LoadingDialog(
										mContext);
								httpHelper.setCallBack(new HttpCallBack() {

									@Override
									public void success(final String result) {
										activity.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												loadingDialog.dismiss();
												// 删除成功
												if (PubUtil.SUCCESS
														.equals(result)) {
													PubUtil.show(mContext,
															"删除成功");
													// 移除数据，刷新页面
													if (datas != null
															&& aid != null) {
														// Only the first entry with the matching id is
														// removed, and the break stops the loop right after
														// the removal shifts the later indexes.
														for (int i = 0; i < datas
																.size(); i++) {
															if (aid.equals(datas
																	.get(i)
																	.getId())) {
																datas.remove(i);
																break;
															}
														}
													}
													notifyDataSetChanged();
												} else {
													ErrUtil.handleError(result,
															mContext);
												}
											}
										});
									}

									@Override
									public void error(String error) {
										activity.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												loadingDialog.dismiss();
												PubUtil.show(mContext,
														PubUtil.ERR_GET_DATA);
											}
										});
									}
								});
								String url = ApiUrl.BASE_URL + "/client/address/delete";
								// The delete request sends only the id and uid, with no encoding.
								String param = "id=" + aid + "&uid=" + uid;
								String head = "skey=" + skey;
								httpHelper.post(url, param, head);
								loadingDialog.show();
							}
							dialog.dismiss();
						}
					});
			dialog.show();
		}
	};

	/**
	 * URL-encodes a form value as UTF-8; every Java platform supports UTF-8, so the checked
	 * exception is rethrown as an unchecked one rather than handled.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static class ViewHolder {

		TextView tvName = null;
		TextView tvPhone = null;
		TextView tvAddress = null;
		CheckBox cbDefault = null;
		TextView tvEdit = null;
		TextView tvRemove = null;
		LinearLayout llItem = null;
		RelativeLayout rlBottom = null;
	}
}
