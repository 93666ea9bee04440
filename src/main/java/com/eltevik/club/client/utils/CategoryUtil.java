/*
 * Fetches product category names asynchronously, either every category or those of one group sent
 * as a form field, and passes the reply to an ICateCallBack through CateHttpCallBack. Both loaders
 * share that adapter, which turns a CateList reply into a String array and sends anything else to
 * onError with the raw reply.
 */
package com.eltevik.club.client.utils;

import android.app.Activity;

import com.eltevik.club.client.callback.ICateCallBack;
import com.eltevik.club.client.cons.ApiUrl;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 产品分类：回复 {"type":"CateList","value":[..]}；回调在后台线程执行
 */
public class CategoryUtil {

    /**
     * 所有产品分组
     */
    public static void loadCategory(Activity activity, ICateCallBack callBack) {
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new CateHttpCallBack(callBack));
        helper.get(ApiUrl.CLIENT_CATEGORY_ALL);
    }

    /**
     * 某个分组（如 "待产包"）下的分类
     */
    public static void loadCategory2(Activity activity, String group, ICateCallBack callBack) {
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new CateHttpCallBack(callBack));
        try {
            // The group is URL-encoded so characters such as Chinese text or '&' stay inside one
            // form value; if encoding fails, onError runs on the caller's thread.
            helper.post(ApiUrl.CLIENT_CATEGORY_INFO, "group=" + URLEncoder.encode(group, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            callBack.onError(e.getMessage());
        }
    }

    private static class CateHttpCallBack implements HttpCallBack {
        private final ICateCallBack callBack;

        CateHttpCallBack(ICateCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void success(String result) {
            String[] cates = null;
            if (!ErrUtil.hasError(result)) {
                try {
                    JSONObject res = new JSONObject(result);
                    if ("CateList".equals(res.getString("type"))) {
                        cates = EntityUtil.toStrArr(res.getJSONArray("value"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // cates stays null for an Error reply, unparsable JSON, a missing field or any other
            // type, and each of these reaches onError with the unmodified reply.
            if (cates != null) {
                callBack.onSuccess(cates);
            } else {
                callBack.onError(result);
            }
        }

        @Override
        public void error(String error) {
            callBack.onError(error);
        }
    }
}
