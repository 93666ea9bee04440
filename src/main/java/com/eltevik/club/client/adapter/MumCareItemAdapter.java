/*
 * Lists prenatal checkup entries. Each row shows the date, the checkup number with the pregnancy
 * week, and a note, plus either an expired marker or a reminder checkbox. createView binds an
 * entity to a recycled row and stores per-row keys in view tags. Two shared click listeners read
 * those tags back: a row click opens BrowserActivity on a static page for that checkup number, and
 * a checkbox click posts the new reminder state to the server. The reply arrives through
 * HttpCallBack and is moved to the UI thread by the activity given to setActivity, which must be
 * set before any toggle for the result to be shown.
 */
package com.eltevik.club.client.adapter;

import com.eltevik.club.client.cons.ApiUrl;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevik.club.client.R;
import com.eltevik.club.client.activity.BrowserActivity;
import com.eltevik.club.client.entity.MumCare;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class MumCareItemAdapter extends EBaseAdapter<MumCare> {

    public MumCareItemAdapter(Context context, List<MumCare> datas, XListView listView) {
        super(context, datas);
    }

    /**
     * Supplies the Activity whose runOnUiThread both request callbacks use; while it is null,
     * neither the success path nor the error path runs anything.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private Activity activity;

    /**
     * Shared by every row; the row's tag holds the checkup number as a string, so for number 3 it
     * opens a page titled with 3 and loaded from BASE_URL plus "/static/mumcare/3.html".
     */
    private View.OnClickListener rlItemListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String time = v.getTag().toString();
                if (time != null) {
                    Intent intent = new Intent(mContext, BrowserActivity.class);
                    intent.putExtra("title", "第" + time + "次产检详情");
                    intent.putExtra("url", ApiUrl.BASE_URL + "/static/mumcare/" + time + ".html");
                    mContext.startActivity(intent);
                }
            }
        }

    };

    /**
     * Shared by every checkbox; the tag holds the entity id set in createView, and the checkbox
     * has already toggled when onClick runs, so isChecked gives the state being requested rather
     * than the old one.
     */
    private View.OnClickListener cbRemindListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final CheckBox cb = (CheckBox) v;
            if (cb != null) {
                final String tag = v.getTag().toString();

                String uid = LoginUtil.getUid(mContext);
                String skey = LoginUtil.getSkey(mContext);


                // The same "on" or "off" value is sent to the server and, on success, written back
                // into the matching entities.
                final String remind = cb.isChecked() ? "on" : "off";
                HttpHelper helper = new HttpHelper();
                // Shown right after the post starts and dismissed by whichever callback fires.
                final LoadingDialog dialog = new LoadingDialog(mContext);
                helper.setCallBack(new HttpCallBack() {

                    @Override
                    public void success(final String result) {
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    if (PubUtil.SUCCESS.equals(result)) {
                                        if ("on".equals(remind)) {
                                            PubUtil.show(mContext, "设置提醒成功");
                                        } else {
                                            PubUtil.show(mContext, "取消提醒成功");
                                        }
                                        // Updating the entity keeps the data in step with the
                                        // checkbox, because createView reapplies the checked state
                                        // from getRemind each time a row is rebound; every entity
                                        // whose id equals the tag is updated, not just the first.
                                        if (datas != null && datas.size() > 0) {
                                            for (int i = 0; i < datas.size(); i++) {
                                                MumCare temp = datas.get(i);
                                                if (temp.getId().equals(tag)) {
                                                    datas.get(i).setRemind(remind);
                                                }
                                            }
                                        }
                                    } else {
                                        // Any result other than PubUtil.SUCCESS is handed to
                                        // ErrUtil, and the entity keeps its old remind value.
                                        ErrUtil.handleError(result, mContext);
                                    }
                                }
                            });
                        }

                    }

                    @Override
                    public void error(String error) {
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    PubUtil.show(mContext, PubUtil.ERR_GET_DATA);
                                }
                            });
                        }
                    }

                });
                // Form-encoded body, e.g. uid=7&mid=12&remind=on; the session key goes as a
                // separate third argument to post.
                String param = "uid=" + uid + "&mid=" + tag + "&remind=" + remind;
                helper.post(ApiUrl.BASE_URL + "/client/mumcare/remind", param, "skey=" + skey);
                dialog.show();


            }
        }

    };


    /**
     * Inflates and attaches listeners only for a new row, then rebinds all data and tags on every
     * call, since a recycled row still carries the previous entity's text, tags and visibility.
     */
    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lv_mum_care_item, null);
            holder = new ViewHolder();
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvTimesWeek = (TextView) convertView.findViewById(R.id.tv_times_week);
            holder.tvPoint = (TextView) convertView.findViewById(R.id.tv_point);
            holder.ivExpire = (ImageView) convertView.findViewById(R.id.iv_expire);
            holder.cbRemind = (CheckBox) convertView.findViewById(R.id.cb_remind);
            holder.cbRemind.setOnClickListener(cbRemindListener);
            holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.rlItem.setOnClickListener(rlItemListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MumCare entity = getData(position);
        // Appending "" turns the checkup number into the string that rlItemListener builds its
        // title and URL from.
        holder.rlItem.setTag(entity.getTimes() + "");
        holder.tvDate.setText(DateUtil.fmtYMD(entity.getRtime()));
        holder.tvTimesWeek.setText("第" + entity.getTimes() + "次产检 怀孕" + entity.getWeek() + "周");
        holder.tvPoint.setText(entity.getPoint());
        holder.cbRemind.setTag(entity.getId());
        // Expired entries show the marker and hide the checkbox, so they cannot be toggled;
        // otherwise the checked state is set in both branches so a recycled checkbox never keeps
        // another entity's state.
        if (entity.isExpire()) {
            holder.ivExpire.setVisibility(View.VISIBLE);
            holder.cbRemind.setVisibility(View.GONE);
        } else {
            holder.cbRemind.setVisibility(View.VISIBLE);
            holder.ivExpire.setVisibility(View.GONE);
            if ("on".equals(entity.getRemind())) {
                holder.cbRemind.setChecked(true);
            } else {
                holder.cbRemind.setChecked(false);
            }
        }
        return convertView;
    }

    /**
     * Caches the child views found once at inflation; it is stored as the row's tag for reuse.
     */
    static class ViewHolder {
        RelativeLayout rlItem;
        TextView tvDate;
        TextView tvTimesWeek;
        TextView tvPoint;
        ImageView ivExpire;
        CheckBox cbRemind;
    }

}
