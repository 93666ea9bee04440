/*
 * Checks a phone number the user entered; when it is empty or fails ParamUtil's format check, it
 * shows a prompt and returns false.
 */
package com.eltevik.club.client.utils;

import android.content.Context;

/**
 * 参数检查，不通过时提示用户
 */
public class ArgUtil {

    public static boolean isMobile(String mobile, Context ctx) {
        if (PubUtil.isEmpty(mobile)) {
            PubUtil.show(ctx, "请输入手机号");
            return false;
        }
        if (ParamUtil.isNotMobile(mobile)) {
            PubUtil.show(ctx, "手机号格式不正确");
            return false;
        }
        return true;
    }
}
