/*
 * Callback delivering either a Cluber on success or an error message string.
 */
package com.eltevik.club.client.callback;

import com.eltevik.club.client.entity.Cluber;

public interface ICluberCallBack {

    void onSuccess(Cluber cluber);

    void onError(String error);
}
