/*
 * Single-method callback that hands an Order to the implementer through onComment.
 */
package com.eltevik.club.client.callback;

import com.eltevik.club.client.entity.Order;

public interface IOrderCommentBack {

    void onComment(Order order);
}
