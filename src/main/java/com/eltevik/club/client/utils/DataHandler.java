/*
 * Replaces or extends an adapter's list with one page, turns load-more on or off depending on
 * whether the page had items, and ends both list animations.
 */
package com.eltevik.club.client.utils;

import android.app.Activity;

import com.eltevik.club.client.adapter.EBaseAdapter;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

/**
 * 列表分页数据处理：time 为本页请求前的游标，0 表示第一页
 */
public class DataHandler {
    /**
     * BeforeDataHandler and DataAnswerHandler also use this text for the no-more toast.
     */
    public static final String NO_MORE = "没有更多数据了";

    /**
     * flag "refresh" 或第一页时替换列表，否则追加；空页关闭加载更多，非第一页的空页提示没有更多
     */
    public static <T> void handle(EBaseAdapter<T> adapter, XListView listView, List<? extends T> datas,
                                  Activity act, String flag, long time) {
        List<T> all = adapter.getDatas();
        // Example: flag "load" with time 0 still clears the list, while flag "load" with time 5
        // appends after the existing rows.
        if ("refresh".equals(flag) || time == 0) {
            all.clear();
        }
        if (datas != null && datas.size() > 0) {
            all.addAll(datas);
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
            if (time != 0) {
                PubUtil.show(act, NO_MORE);
            }
        }
        adapter.notifyDataSetChanged();
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
