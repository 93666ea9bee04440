/*
 * Shows each question in a list row with its subject, update time, the assigned responder's name
 * and image, and a marker for unread answers. Views are cached once per inflated row, and all data
 * is rebound on every call.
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
import com.eltevik.club.client.dao.MessageDao;
import com.eltevik.club.client.entity.Question;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class QuestionItemAdapter extends EBaseAdapter<Question> {


    public QuestionItemAdapter(Context context, List<Question> datas, XListView listView) {
        super(context, datas);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lv_question_item, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvHasNew = (TextView) convertView.findViewById(R.id.tv_hasnew);
            holder.ivDocHeader = (ImageView) convertView.findViewById(R.id.iv_doc_header);
            holder.tvDocName = (TextView) convertView.findViewById(R.id.tv_doc_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Question entity = getData(position);

        // The title view holds the whole Question as its tag, reset on each bind.
        holder.tvTitle.setTag(entity);
        holder.tvTitle.setText(entity.getSubject());
        holder.tvTime.setText(DateUtil.fmtYMDHM(entity.getUtime()));
        // A non-empty rid means someone is assigned: the image loads from PRE_USER_HEADER plus "/"
        // and the rid, and the name gets the "医生" suffix only when cate is "doctor".
        if (PubUtil.isNotEmpty(entity.getRid())) {
            holder.ivDocHeader.setVisibility(View.VISIBLE);
            if ("doctor".equals(entity.getCate())) {
                holder.tvDocName.setText(entity.getRname() + "医生");
            } else {
                holder.tvDocName.setText(entity.getRname());
            }
            ImageLoader.getInstance().displayImage(ApiUrl.PRE_USER_HEADER + "/" + entity.getRid(), holder.ivDocHeader, Config.DOCTOR_IMG_OPTION);

        } else {
            // With no rid, a fixed placeholder text and the ic_none_doctor drawable replace
            // whatever a recycled row showed before.
            holder.tvDocName.setText("尚未分配医生");
            holder.ivDocHeader.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_none_doctor));
        }
        // Looked up through MessageDao on every bind, keyed by the question id with "answer" and
        // "0"; a matching record shows the new marker, otherwise the marker is hidden.
        boolean exist = MessageDao.existQRecord(mContext, entity.getId(), "answer", "0");
        if (exist) {
            holder.tvHasNew.setVisibility(View.VISIBLE);
        } else {
            holder.tvHasNew.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Child views found once at inflation and kept as the row's tag.
     */
    static class ViewHolder {
        TextView tvTitle = null;
        TextView tvTime = null;
        TextView tvHasNew = null;
        TextView tvDocName = null;
        ImageView ivDocHeader = null;
    }

}
