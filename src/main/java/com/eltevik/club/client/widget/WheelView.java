/*
 * Scrolling picker that stacks one 40 dp TextView per item in a vertical LinearLayout, padded
 * above and below by offset blank rows, with the view's height set to 2 * offset + 1 rows so the
 * chosen item sits in the middle row. Selection comes from setSeletion, a tap on an item, or
 * lifting the finger, where the scroll position is rounded to the nearest row. Each path goes
 * through select, which recolours rows, smooth-scrolls the chosen row to the middle and notifies
 * the listener. setOffset has to come before setItems, since offset is used both when padding rows
 * are built and when rows are coloured.
 */
package com.eltevik.club.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：中间一行为选中项，上下各显示 offset 行
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private LinearLayout views;
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    /**
     * Can hold an out-of-range value from setSeletion until items arrive and it is clamped.
     */
    private int selectedIndex = 0;
    private int itemHeight;
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSeletion(int position) {
        selectedIndex = position;
        if (!items.isEmpty()) {
            // With no items the index is only stored for setItems; otherwise it is clamped, e.g.
            // 10 with 5 items selects 4, and the clamped value replaces the stored one.
            select(Math.max(0, Math.min(position, items.size() - 1)));
        }
    }

    public void setItems(List<String> list) {
        // The list is kept by reference; null becomes an empty list.
        items = list == null ? new ArrayList<String>() : list;
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(createItem("", -1));
        }
        for (int i = 0; i < items.size(); i++) {
            views.addView(createItem(items.get(i), i));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createItem("", -1));
        }
        setWheelHeight();
        // Re-applies the previous selection clamped to the new list, which also fires the
        // listener.
        setSeletion(selectedIndex);
    }

    public String getSeletedItem() {
        // Returns null when the index is out of range, e.g. before any items are set.
        return selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        onWheelViewListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP && itemHeight > 0 && !items.isEmpty()) {
            // After the base class handles the touch, lifting the finger snaps to the nearest row,
            // e.g. scrollY 95 with 40 px rows rounds 2.375 to 2.
            int index = Math.round(getScrollY() / (float) itemHeight);
            select(Math.max(0, Math.min(index, items.size() - 1)));
        }
        return handled;
    }

    private void setWheelHeight() {
        android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            // The height fits exactly 2 * offset + 1 rows so one item lines up with the middle
            // row.
            lp.height = itemHeight * (offset * 2 + 1);
            setLayoutParams(lp);
        } else {
            // Without layout params yet, only a minimum height is set.
            setMinimumHeight(itemHeight * (offset * 2 + 1));
        }
    }

    private TextView createItem(String text, final int index) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(text);
        // Padding rows get index -1 and no click listener, so tapping them selects nothing.
        if (index >= 0) {
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }
        return tv;
    }

    private void select(final int index) {
        selectedIndex = index;
        // Child i stands for item i - offset, so padding rows never match and only the selected
        // row turns pink.
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i - offset == index ? 0xFFF264AB : Color.GRAY);
        }
        // Posted so it runs after pending layout; scrolling to index * itemHeight centres the item
        // because offset padding rows sit above it, e.g. offset 1, index 2: the item starts at 120
        // and scroll 80 shows rows 80 to 200.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, index * itemHeight);
            }
        });
        // Fires on every select, including calls from setSeletion and setItems.
        if (onWheelViewListener != null) {
            onWheelViewListener.onSelected(index, items.get(index));
        }
    }
}
