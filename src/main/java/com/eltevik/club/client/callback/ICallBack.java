/*
 * Single-method callback that passes one String result through call.
 */
package com.eltevik.club.client.callback;

public interface ICallBack {

    void call(String result);
}
