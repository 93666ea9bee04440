/*
 * Renders each order as a list row with image, title, quantity, price, seller, state text and
 * creation time, and shows only the action buttons that fit the order's state. createView stores
 * either the Order or one of its ids in each button's tag. Five listeners shared by all rows read
 * those tags back and forward the action to callbacks the host sets through the four setters. When
 * a callback is unset, its click forwards nothing.
 */
package com.eltevik.club.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.callback.IOrderCallBack;
import com.eltevik.club.client.callback.IOrderCommentBack;
import com.eltevik.club.client.callback.IOrderConfirmBack;
import com.eltevik.club.client.callback.IOrderItemBack;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Order;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.DecimalUtil;
import com.eltevik.club.client.utils.OrderUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.ConfirmDialog;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class OrderItemAdapter extends EBaseAdapter<Order> {

    /**
     * Receives both pay and cancel actions, told apart by the first argument, "pay" or "cancel".
     */
    private IOrderCallBack orderCallBack;

    //点击查看
    private IOrderItemBack orderItemBack;

    /**
     * Called with the Order when the confirm button of a state-4 row is clicked.
     */
    private IOrderConfirmBack orderConfirmBack;

    /**
     * Called with the Order when the comment button of a state-5 row is clicked.
     */
    private IOrderCommentBack orderCommentBack;


    public void setOrderCallBack(IOrderCallBack orderCallBack) {
        this.orderCallBack = orderCallBack;
    }

    public void setOrderItemBack(IOrderItemBack orderItemBack) {
        this.orderItemBack = orderItemBack;
    }

    public void setOrderConfirmBack(IOrderConfirmBack orderConfirmBack) {
        this.orderConfirmBack = orderConfirmBack;
    }

    public void setOrderCommentBack(IOrderCommentBack orderCommentBack) {
        this.orderCommentBack = orderCommentBack;
    }

    public OrderItemAdapter(Context context, List<Order> datas, XListView listView) {
        super(context, datas);
    }


    /**
     * The pay button's tag is the order's txid string, set only for state-1 rows; an empty txid is
     * ignored.
     */
    private View.OnClickListener tvPayListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String txid = v.getTag().toString();
            if (!PubUtil.isEmpty(txid)) {
                if (orderCallBack != null) {
                    orderCallBack.onItemClick("pay", txid);
                }
            }
        }
    };

    /**
     * The cancel button's tag is the order id; a ConfirmDialog asks first, and only a "confirm"
     * result forwards "cancel" with that id, while any other result just closes the dialog.
     */
    private View.OnClickListener tvCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final String oid = v.getTag().toString();
            if (!PubUtil.isEmpty(oid)) {
                ConfirmDialog dialog = new ConfirmDialog(mContext, "您确认取消该订单么？", new ConfirmDialog.OnOKListener() {
                    @Override
                    public void getDialogValue(String backStr, ConfirmDialog dialog) {
                        dialog.dismiss();
                        if ("confirm".equals(backStr)) {
                            if (orderCallBack != null) {
                                orderCallBack.onItemClick("cancel", oid);
                            }
                        }
                    }
                });
                dialog.show();
            }
        }
    };

    /**
     * Reads the Order stored as the comment button's tag; a null tag or an unset callback makes
     * the click do nothing.
     */
    private View.OnClickListener tvCommentListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Order order = (Order) v.getTag();
            if (order != null) {
                if (orderCommentBack != null) {
                    orderCommentBack.onComment(order);
                }
            }
        }

    };

    /**
     * Reads the Order from the confirm button's tag and passes it to orderConfirmBack unchanged.
     */
    private View.OnClickListener tvConfirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Order order = (Order) v.getTag();
            if (order != null) {
                if (orderConfirmBack != null) {
                    orderConfirmBack.onConfirm(order);
                }
            }
        }

    };

    /**
     * Shared by the header area and the view button, both tagged with the same Order, so either
     * one opens the order through orderItemBack.
     */
    private View.OnClickListener rlHeaderListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Order order = (Order) v.getTag();
            if (order != null) {
                if (orderItemBack != null) {
                    orderItemBack.onItem(order);
                }

            }
        }
    };


    /**
     * Listeners are attached only when a row is inflated, since they read everything they need
     * from tags that are reset below on every bind.
     */
    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lv_order_item, null);
            holder = new ViewHolder();
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tvSeller = (TextView) convertView.findViewById(R.id.tv_seller);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
            holder.tvCtime = (TextView) convertView.findViewById(R.id.tv_ctime);
            holder.tvCancel = (TextView) convertView.findViewById(R.id.tv_cancel);
            holder.tvPay = (TextView) convertView.findViewById(R.id.tv_pay);
            holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.tvConfirm = (TextView) convertView.findViewById(R.id.tv_confirm);
            holder.tvView = (TextView) convertView.findViewById(R.id.tv_view);
            holder.tvView.setOnClickListener(rlHeaderListener);
            holder.tvCancel.setOnClickListener(tvCancelListener);
            holder.tvPay.setOnClickListener(tvPayListener);
            holder.rlHeader = (RelativeLayout) convertView.findViewById(R.id.rl_header);
            holder.rlHeader.setOnClickListener(rlHeaderListener);
            holder.tvComment.setOnClickListener(tvCommentListener);
            holder.tvConfirm.setOnClickListener(tvConfirmListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Order entity = getData(position);
        // These four views get the whole Order on each bind; the cancel and pay buttons get ids
        // further down, only when they are shown.
        holder.rlHeader.setTag(entity);
        holder.tvView.setTag(entity);
        holder.tvComment.setTag(entity);
        holder.tvConfirm.setTag(entity);

        holder.tvTitle.setTag(entity.getId());
        holder.tvTitle.setText(entity.getTitle());
        ImageLoader.getInstance().displayImage(entity.getImage(), holder.ivImage, Config.NORMAL_IMG_OPTION);
        // The amount goes through DecimalUtil.div with 100.0 before display, so the stored value
        // is in hundredths of the shown unit.
        holder.tvPrice.setText("¥ " + DecimalUtil.div(entity.getAmount(), 100.0));
        holder.tvNum.setText("x" + entity.getNum());
        holder.tvSeller.setText(entity.getSeller());

        // Exactly one action set is shown per state: 1 shows pay and cancel, 4 shows confirm, 5
        // shows comment, and every other state shows view. Each branch sets every action button's
        // visibility, because a recycled row keeps whatever was visible for its previous order.
        if (entity.getState() == 1) {
            holder.tvPay.setVisibility(View.VISIBLE);
            holder.tvCancel.setVisibility(View.VISIBLE);
            holder.tvCancel.setTag(entity.getId());
            holder.tvPay.setTag(entity.getTxid());
            holder.tvView.setVisibility(View.GONE);
            holder.tvComment.setVisibility(View.GONE);
            holder.tvConfirm.setVisibility(View.GONE);
        } else {
            holder.tvPay.setVisibility(View.GONE);
            holder.tvCancel.setVisibility(View.GONE);
            if (entity.getState() == 4) {
                holder.tvConfirm.setVisibility(View.VISIBLE);
                holder.tvView.setVisibility(View.GONE);
                holder.tvComment.setVisibility(View.GONE);
            } else {
                if (entity.getState() == 5) {
                    holder.tvComment.setVisibility(View.VISIBLE);
                    holder.tvView.setVisibility(View.GONE);
                    holder.tvConfirm.setVisibility(View.GONE);
                } else {
                    holder.tvView.setVisibility(View.VISIBLE);
                    holder.tvComment.setVisibility(View.GONE);
                    holder.tvConfirm.setVisibility(View.GONE);
                }
            }
        }
        // The state text comes from OrderUtil.fmtState and does not depend on which buttons were
        // chosen above.
        holder.tvState.setText(OrderUtil.fmtState(entity.getState()));
        holder.tvCtime.setText(DateUtil.fmtYMDHMS(entity.getCtime()));

        return convertView;
    }

    /**
     * Holds the row's child views found once at inflation; it is stored as the row's tag for
     * reuse.
     */
    static class ViewHolder {
        ImageView ivImage = null;
        TextView tvTitle = null;
        TextView tvNum = null;
        TextView tvPrice = null;
        TextView tvSeller = null;
        TextView tvState = null;
        TextView tvCtime = null;
        TextView tvCancel = null;
        TextView tvPay = null;
        TextView tvConfirm = null;
        TextView tvComment = null;
        TextView tvView = null;
        RelativeLayout rlHeader = null;
    }

}
