/*
 * Merges a page of answers into an adapter's list according to the load mode, then redraws the
 * list.
 */
package com.eltevik.club.client.utils;

import com.eltevik.club.client.adapter.EBaseAdapter;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

/**
 * 回答列表数据处理：load 为 "first"（替换）、"new"（较新的追加到后面）、"old"（较早的插到前面）
 */
public class DataAnswerHandler {

    public static <T> void handle(EBaseAdapter<T> adapter, XListView listView, List<? extends T> datas, String load) {
        List<T> all = adapter.getDatas();
        if ("first".equals(load)) {
            all.clear();
        }
        if (datas != null && datas.size() > 0) {
            if ("old".equals(load)) {
                all.addAll(0, datas);
            } else {
                all.addAll(datas);
            }
        } else if ("old".equals(load) && all.size() > 0) {
            PubUtil.show(listView.getContext(), DataHandler.NO_MORE);
        }
        adapter.notifyDataSetChanged();
    }
}
