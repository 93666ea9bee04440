/*
 * Single-method callback that hands an int result back to its caller.
 */
package com.eltevik.club.client.callback;

public interface DialogCallBack {

    void select(int result);
}
