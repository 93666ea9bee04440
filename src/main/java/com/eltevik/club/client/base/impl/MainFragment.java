/*
 * Hosts two tab pages, home and personal, whose root views are stacked full size in fl_content;
 * switching tabs only toggles visibility, so neither page is rebuilt. The radio group chooses the
 * visible page. The shown array records which pages have ever been displayed, so the fragment's
 * onResume is passed on only to those. onDestroyView passes onDestroy to every page, whether it
 * was shown or not.
 */
package com.eltevik.club.client.base.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.eltevik.club.client.R;
import com.eltevik.club.client.base.BasePager;

/**
 * 主界面：首页与个人中心两个标签页
 */
public class MainFragment extends Fragment {

    private BasePager[] pagers;
    /**
     * Parallel to pagers by index; entry i becomes true the first time page i is shown and is
     * never reset.
     */
    private boolean[] shown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        FrameLayout flContent = (FrameLayout) view.findViewById(R.id.fl_content);
        pagers = new BasePager[]{new HomePager(getActivity()), new PersonalPager(getActivity())};
        shown = new boolean[pagers.length];
        for (BasePager pager : pagers) {
            flContent.addView(pager.getRootView(), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        RadioGroup rgTabs = (RadioGroup) view.findViewById(R.id.rg_tabs);
        rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb_personal maps to index 0, so an unknown button
                // shows the home page.
                showTab(checkedId == R.id.rb_personal ? 1 : 0);
            }
        });
        // Shows the home page at creation, so its initData runs before any tab is tapped and
        // shown[0] is already true when onResume first runs.
        showTab(0);
        return view;
    }

    private void showTab(int index) {
        for (int i = 0; i < pagers.length; i++) {
            pagers[i].getRootView().setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        shown[index] = true;
        // initData runs on every switch to a page, not just the first, so a page must cope with
        // being initialised repeatedly.
        pagers[index].initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages never displayed are skipped; for example, if only home was shown, the personal
        // page receives no onResume.
        for (int i = 0; i < pagers.length; i++) {
            if (shown[i]) {
                pagers[i].onResume();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every page is told to destroy, including ones never shown, so onDestroy must work
        // without a prior initData.
        for (BasePager pager : pagers) {
            pager.onDestroy();
        }
    }
}
