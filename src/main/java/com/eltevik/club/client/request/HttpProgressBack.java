/*
 * Reports a request that yields a File, passing total and current lengths as it goes.
 */
package com.eltevik.club.client.request;

import java.io.File;

/**
 * request 带进度的回调接口
 */

public interface HttpProgressBack {

    void success(File result);

    void error(String errMsg);

    void progress(long totalLength, long currentLength, boolean isProgress);
}
