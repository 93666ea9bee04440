/*
 * Single-method callback that hands an Order to the implementer through onConfirm.
 */
package com.eltevik.club.client.callback;

import com.eltevik.club.client.entity.Order;

public interface IOrderConfirmBack {

    void onConfirm(Order order);
}
