/*
 * Single-method callback that hands an Order to the implementer through onItem.
 */
package com.eltevik.club.client.callback;

import com.eltevik.club.client.entity.Order;

public interface IOrderItemBack {

    void onItem(Order order);
}
