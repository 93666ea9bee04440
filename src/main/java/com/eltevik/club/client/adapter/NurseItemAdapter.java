/*
 * Binds each nurse to a list row showing the name and a header image; the row's views are looked
 * up once at inflation, cached in a ViewHolder kept as the row's tag, and rebound on every call.
 */
package com.eltevik.club.client.adapter;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Nurse;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class NurseItemAdapter extends EBaseAdapter<Nurse> {


    public NurseItemAdapter(Context context, List<Nurse> datas, XListView listView) {
        super(context, datas);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lv_nurse_item, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.ivHeader = (ImageView) convertView.findViewById(R.id.iv_header);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Nurse entity = getData(position);

        // The name view carries the whole Nurse entity as its tag, replaced on each bind so a
        // recycled row never keeps another nurse.
        holder.tvName.setTag(entity);
        holder.tvName.setText(entity.getName());
        // The image URL is PRE_USER_HEADER, a slash and the nurse id, e.g. id 42 gives
        // PRE_USER_HEADER + "/42".
        ImageLoader.getInstance().displayImage(ApiUrl.PRE_USER_HEADER + "/" + entity.getId(), holder.ivHeader, Config.HEADER_IMG_OPTION);

        return convertView;
    }

    static class ViewHolder {
        ImageView ivHeader = null;
        TextView tvName = null;
    }

}
