/*
 * Receives a request outcome: a result string, or an error message.
 */
package com.eltevik.club.client.request;

/**
 * Http请求回调接口
 */
public interface HttpCallBack {
    void success(String result);
    void error(String msg);
}
