/*
 * PagerAdapter that lays out a list of strings three to a page in a ViewPager and enlarges the
 * label near the middle slot. The constructor and notifyDataSetChanged copy sourceData into
 * repairData, which getCount and instantiateItem read. Changes to the source list therefore appear
 * only after notifyDataSetChanged. configViewPager installs the scaling transformer and the
 * starting item, and tapping a label scrolls so that label sits in the middle.
 */
package com.eltevik.club.client.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltevik.club.client.R;

import java.util.ArrayList;
import java.util.List;

public class WeekDayItemAdapter extends PagerAdapter {

    /**
     * Copy of sourceData that the pager actually counts and binds from.
     */
    private List<String> repairData = new ArrayList<String>();
    /**
     * Three items per page; getPageWidth returns a third of the pager width for every item.
     */
    private static final int ONE_PAGE_ITEM_COUNT = 3;
    private List<String> sourceData = null;
    private ViewPager viewPager;
    private Context context;
    private float itemMaxScale;

    public WeekDayItemAdapter(ViewPager viewPager, List<String> sourceData, float itemMaxScale) {
        this.viewPager = viewPager;
        this.context = this.viewPager.getContext();
        this.itemMaxScale = itemMaxScale;
        this.sourceData = sourceData;
        // sourceData must be non-null here, since addAll throws on a null list.
        repairDataForLoop();
    }

    @Override
    public void notifyDataSetChanged() {
        // The copy is refreshed before super runs, so the pager already sees the new count when it
        // re-queries getCount.
        repairDataForLoop();
        super.notifyDataSetChanged();
    }

    private View mCurrentView;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Remembers the page the pager last marked as primary; getPrimaryItem returns null until
        // the pager first calls this.
        mCurrentView = (View) object;
    }

    public View getPrimaryItem() {
        return mCurrentView;
    }

    private void repairDataForLoop() {
        repairData.clear();
        repairData.addAll(sourceData);
    }

    /**
     * Sets the page tagged with this position to the full itemMaxScale, found through
     * findCenterView.
     */
    private void handleScale(int position) {
        View view = findCenterView(position);
        if (view != null) {
            view.setScaleX(itemMaxScale);
            view.setScaleY(itemMaxScale);
        }
    }

    /**
     * Scans the attached pages for one whose tag equals the position as a string. It returns null
     * when that page is not currently attached to the pager.
     */
    private View findCenterView(int position) {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View childAt = viewPager.getChildAt(i);
            if (String.valueOf(position).equals(childAt.getTag())) {
                return childAt;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return repairData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself as the page key, so identity comparison
        // suffices.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(context, R.layout.lv_week_day_item, null);
        // The string position tag is what findCenterView matches against.
        view.setTag(String.valueOf(position));
        final TextView txt = (TextView) view.findViewById(R.id.txt);

        txt.setText(repairData.get(position));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager's current item sits in the left slot, so selecting position - 1
                // centres the tapped label; tapping 4 selects 3. Position 0 selects 0, since -1 is
                // not a valid item.
                viewPager.setCurrentItem(position == 0 ? 0 : position - 1, true);
            }
        });
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Casting before dividing gives 0.333…; integer division would give 0.
        return (float) 1 / ONE_PAGE_ITEM_COUNT;
    }

    public void configViewPager() {
        viewPager.setOffscreenPageLimit(5);
        // Starting at item 3 puts item 3 in the left slot and item 4 in the middle.
        viewPager.setPageTransformer(true, new OnePageThreeItemTransformer());
        viewPager.setCurrentItem(3);
    }

    public class OnePageThreeItemTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // Position is the page's offset in pager widths, so the left, middle and right slots
            // sit at 0, 1/3 and 2/3. Scale rises linearly from 1 at 0 to itemMaxScale at 1/3 and
            // falls back to 1 at 2/3. With itemMaxScale 1.5, positions 1/6, 1/3 and 1/2 give 1.25,
            // 1.5 and 1.25.
            float centerPosition = (float) 1 / ONE_PAGE_ITEM_COUNT;
            if (position <= 0) {
                page.setScaleX(1);
                page.setScaleY(1);
            } else if (position <= centerPosition) {
                page.setScaleX(1 + (itemMaxScale - 1) * position / centerPosition); // 1 -> maxScale
                page.setScaleY(1 + (itemMaxScale - 1) * position / centerPosition); // 1 -> maxScale
            } else if (position <= centerPosition * 2) {
                page.setScaleX(1 + (itemMaxScale - 1) * (2 * centerPosition - position) / centerPosition); // maxScale -> 1
                page.setScaleY(1 + (itemMaxScale - 1) * (2 * centerPosition - position) / centerPosition);
            } else {
                page.setScaleX(1);
                page.setScaleY(1);
            }
        }
    }
}
