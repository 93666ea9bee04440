/*
 * Merges one page of list data into an adapter's backing list, putting it in front on refresh and
 * appending it otherwise, then redraws and ends the list view's refresh and load-more states.
 */
package com.eltevik.club.client.utils;

import android.app.Activity;

import com.eltevik.club.client.adapter.EBaseAdapter;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

/**
 * 向前翻页的列表数据处理："refresh" 把数据插到列表前面，其余追加到后面
 */
public class BeforeDataHandler {

    /**
     * time 为本页请求前的游标（0 表示第一页，替换列表）；position >= 0 时下拉刷新后定位到该行
     */
    public static <T> void handle(EBaseAdapter<T> adapter, XListView listView, List<? extends T> datas,
                                  Activity act, String flag, long time, int position) {
        List<T> all = adapter.getDatas();
        boolean refresh = "refresh".equals(flag);
        if (time == 0) {
            all.clear();
        }
        if (datas != null && datas.size() > 0) {
            if (refresh) {
                all.addAll(0, datas);
            } else {
                all.addAll(datas);
                listView.setPullLoadEnable(true);
            }
        } else if (!refresh) {
            listView.setPullLoadEnable(false);
            if (all.size() > 0) {
                PubUtil.show(act, DataHandler.NO_MORE);
            }
        }
        adapter.notifyDataSetChanged();
        if (refresh && position >= 0) {
            listView.setSelection(position);
        }
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
