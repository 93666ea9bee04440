/*
 * Callback delivering either a User on success or an error message string.
 */
package com.eltevik.club.client.callback;

import com.eltevik.club.client.entity.User;

public interface IUserCallBack {

    void onSuccess(User user);

    void onError(String error);
}
