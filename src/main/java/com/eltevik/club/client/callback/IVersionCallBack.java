/*
 * Callback delivering either a Version through result or a message through error.
 */
package com.eltevik.club.client.callback;

import com.eltevik.club.client.entity.Version;

public interface IVersionCallBack {

    void result(Version version);

    void error(String msg);

}
