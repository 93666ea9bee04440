/*
 * Lays products out two per list row: getCount reports half the product count rounded up, and
 * createView maps each row position to the pair starting at index position*2. The right cell is
 * hidden when the last row holds a single product. Clicks go to the two listeners supplied by the
 * host, which are attached when a row is inflated. They must therefore be set before the list
 * first builds its rows, and rows inflated earlier keep whatever listener was set then.
 */
package com.eltevik.club.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Product;
import com.eltevik.club.client.utils.DecimalUtil;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class ProductItemAdapter extends EBaseAdapter<Product> {


    public void setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    /**
     * Shared by all rows; each cell's title view carries that cell's Product as its tag.
     */
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    public ProductItemAdapter(Context context, List<Product> datas, XListView listView) {
        super(context, datas);
    }


    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lv_product_item, null);
            holder = new ViewHolder();
            holder.tvLeftTitle = (TextView) convertView.findViewById(R.id.tv_left_title);
            holder.tvRightTitle = (TextView) convertView.findViewById(R.id.tv_right_title);
            holder.tvLeftPrice = (TextView) convertView.findViewById(R.id.tv_left_price);
            holder.tvRightPrice = (TextView) convertView.findViewById(R.id.tv_right_price);
            holder.tvLeftSale = (TextView) convertView.findViewById(R.id.tv_left_sale);
            holder.tvRightSale = (TextView) convertView.findViewById(R.id.tv_right_sale);
            holder.ivLeftImage = (ImageView) convertView.findViewById(R.id.iv_left_image);
            holder.ivRightImage = (ImageView) convertView.findViewById(R.id.iv_right_image);
            holder.llLeft = (LinearLayout) convertView.findViewById(R.id.ll_left);
            holder.llRight = (LinearLayout) convertView.findViewById(R.id.ll_right);
            holder.llLeft.setOnClickListener(leftClickListener);
            holder.llRight.setOnClickListener(rightClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Number of products left from this row's first index, capped at 2; e.g. with 5 products,
        // row 2 starts at index 4, distance is 1, so the sublist holds only index 4.
        int distance = datas.size() - position * 2;
        int cellCount = distance >= 2 ? 2 : distance;
        List<Product> itemList = datas.subList(position * 2, position * 2 + cellCount);

        // Because getCount rounds up, position*2 is always below the list size for any counted
        // row, so this list holds at least one product.
        if (itemList.size() > 0) {
            holder.tvLeftTitle.setTag(itemList.get(0));
            holder.tvLeftTitle.setText(itemList.get(0).getTitle());
            holder.tvLeftPrice.setText("¥" + DecimalUtil.div(itemList.get(0).getPrice(), 100.0));
            holder.tvLeftSale.setText(itemList.get(0).getSale() + "人购买");
            ImageLoader.getInstance().displayImage(itemList.get(0).getImage(), holder.ivLeftImage, Config.NORMAL_IMG_OPTION);
            // The right cell is made INVISIBLE rather than GONE, so it still occupies its space in
            // the layout.
            if (itemList.size() > 1) {
                // The right views are made visible again here because a recycled row may have
                // hidden them while showing a single-product last row.
                holder.llRight.setVisibility(View.VISIBLE);
                holder.tvRightTitle.setTag(itemList.get(1));
                holder.tvRightTitle.setVisibility(View.VISIBLE);
                holder.tvRightTitle.setText(itemList.get(1).getTitle());
                holder.tvRightPrice.setVisibility(View.VISIBLE);
                holder.tvRightPrice.setText("¥" + DecimalUtil.div(itemList.get(1).getPrice(), 100.0));
                holder.tvRightSale.setVisibility(View.VISIBLE);
                holder.tvRightSale.setText(itemList.get(1).getSale() + "人购买");
                holder.ivRightImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(itemList.get(1).getImage(), holder.ivRightImage, Config.NORMAL_IMG_OPTION);
            } else {
                holder.llRight.setVisibility(View.INVISIBLE);
                holder.tvRightTitle.setVisibility(View.INVISIBLE);
                holder.tvRightPrice.setVisibility(View.INVISIBLE);
                holder.tvRightSale.setVisibility(View.INVISIBLE);
                holder.ivRightImage.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    // two products per row
    @Override
    public int getCount() {
        // Rounds up: 5 products give 5/2 + 1 = 3 rows, 4 give 2, and an empty list gives 0 rows.
        return datas.size() % 2 > 0 ? datas.size() / 2 + 1 : datas.size() / 2;
    }

    /**
     * Holds both cells' views, found once at inflation and kept as the row's tag.
     */
    static class ViewHolder {
        LinearLayout llLeft, llRight;
        ImageView ivLeftImage = null;
        ImageView ivRightImage = null;
        TextView tvLeftTitle = null;
        TextView tvRightTitle = null;
        TextView tvLeftPrice = null;
        TextView tvRightPrice = null;
        TextView tvLeftSale = null;
        TextView tvRightSale = null;
    }

}
