/*
 * Maps an integer order state to its Chinese display label, from cancelled at 0 up to completed at
 * 6.
 */
package com.eltevik.club.client.utils;

/**
 * 订单状态显示
 */
public class OrderUtil {

    public static String fmtState(int state) {
        switch (state) {
            case 0:
                return "已取消";
            case 1:
                return "待付款";
            case 2:
                return "已付款";
            case 3:
                return "待发货";
            case 4:
                return "已发货";
            case 5:
                return "待评价";
            case 6:
                return "已完成";
            // Any other value, including negatives, falls back to the unknown-state label.
            default:
                return "未知状态";
        }
    }
}
