/*
 * Callback delivering either a String array on success or an error message.
 */
package com.eltevik.club.client.callback;

public interface ICateCallBack {

    void onSuccess(String[] bottles);

    void onError(String error);
}
