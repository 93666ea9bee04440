/*
 * Single-method callback that passes one String result to its over method.
 */
package com.eltevik.club.client.callback;

public interface IResultCallBack {

    void over(String result);
}
