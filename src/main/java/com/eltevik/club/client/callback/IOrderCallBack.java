/*
 * Click callback that passes an order id string and a type string.
 */
package com.eltevik.club.client.callback;

public interface IOrderCallBack {

    void onItemClick(String orderid, String type);
}
