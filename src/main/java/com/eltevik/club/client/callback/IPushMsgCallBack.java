/*
 * Callback receiving a push message as separate title and content strings.
 */
package com.eltevik.club.client.callback;

public interface IPushMsgCallBack {

    void onPushMessage(String title, String content);
}
