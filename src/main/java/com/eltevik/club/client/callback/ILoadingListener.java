/*
 * Listener reporting progress as two longs, the amount done and the total.
 */
package com.eltevik.club.client.callback;

public interface ILoadingListener {

    void onProgress(long progress, long total);
}
