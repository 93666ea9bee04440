/*
 * Binds each row of a consumption list, showing a Consume entity's title, quantity, unit price,
 * total and date. Recycled rows are reused through a ViewHolder kept in the view's tag.
 */
package com.eltevik.club.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.Consume;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.DecimalUtil;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class ConsumeItemAdapter extends EBaseAdapter<Consume>{

    public ConsumeItemAdapter(Context context, List<Consume> datas, XListView listView) {
        super(context, datas);
    }

    @Override
    public View createView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if(view == null) {
            view = mInflater.inflate(R.layout.lv_consume_item, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView)view.findViewById(R.id.tv_title);
            holder.tvNum = (TextView)view.findViewById(R.id.tv_num);
            holder.tvPrice = (TextView)view.findViewById(R.id.tv_price);
            holder.tvAmount = (TextView)view.findViewById(R.id.tv_amount);
            holder.tvCtime = (TextView)view.findViewById(R.id.tv_ctime);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        Consume entity = getData(position);
        // The entity id is stored on the title view's tag alongside the title text.
        holder.tvTitle.setTag(entity.getId());
        holder.tvTitle.setText(entity.getTitle());
        // The quantity is shown with an "x" in front. For example, 3 becomes "x3".
        holder.tvNum.setText("x" + entity.getNum());
        // Price and amount are each passed to DecimalUtil.div with 100.00 and shown after the ¥
        // sign.
        holder.tvPrice.setText("\u00a5" + DecimalUtil.div(entity.getPrice(), 100.00d));
        holder.tvAmount.setText("\u00a5" + DecimalUtil.div(entity.getAmount(),100.00d));
        // Only year, month and day are shown here, not the full timestamp.
        holder.tvCtime.setText(DateUtil.fmtYMD(entity.getCtime()));

        return view;
    }


    static class ViewHolder {
        TextView tvTitle = null;
        TextView tvNum = null;
        TextView tvPrice = null;
        TextView tvAmount = null;
        TextView tvCtime = null;
    }

}
