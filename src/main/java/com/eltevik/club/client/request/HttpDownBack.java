/*
 * Reports a file download: progress, a failure message, or the finished file.
 */
package com.eltevik.club.client.request;

import java.io.File;

/**
 * 文件下载回调接口
 */
public interface HttpDownBack {
    void onDownloading(int progress);
    void onFailed(String errMsg);
    void onSuccess(File file);
}
