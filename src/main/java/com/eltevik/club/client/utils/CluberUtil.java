/*
 * Requests the current user's default club with the stored uid in the path and skey as a header,
 * converts the reply with EntityUtil.toSimpleCluber, and delivers the result on the UI thread.
 */
package com.eltevik.club.client.utils;

import android.app.Activity;

import com.eltevik.club.client.callback.ICluberCallBack;
import com.eltevik.club.client.cons.ApiUrl;
import com.eltevik.club.client.entity.Cluber;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;

/**
 * 会所工具
 */
public class CluberUtil {

    /**
     * 获取用户的默认会所（回复 {"type":"Cluber","value":{"cid":..,"cname":..}}），回调在界面线程执行
     */
    public static void loadDefCluber(final Activity activity, final ICluberCallBack callBack) {
        String uid = LoginUtil.getUid(activity);
        String skey = LoginUtil.getSkey(activity);
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                // HttpHelper calls back on a worker thread, so both outcomes move to the
                // activity's UI thread before touching the callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An Error reply, or a reply that toSimpleCluber cannot turn into a
                        // Cluber, goes to onError as the raw reply text.
                        Cluber cluber = ErrUtil.hasError(result) ? null : EntityUtil.toSimpleCluber(result);
                        if (cluber != null) {
                            callBack.onSuccess(cluber);
                        } else {
                            callBack.onError(result);
                        }
                    }
                });
            }

            @Override
            public void error(final String error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(error);
                    }
                });
            }
        });
        helper.get(ApiUrl.CLIENT_DEFAULT_CLUBER + "/" + uid, "skey=" + skey);
    }
}
