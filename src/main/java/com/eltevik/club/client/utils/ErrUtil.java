/*
 * Detects server error replies by their type field and reacts to them. An expired session clears
 * the login and opens the login page, code 2067 is silenced, and other errors show their message.
 * customError wraps handleError for pages that can be used without logging in.
 */
package com.eltevik.club.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eltevik.club.client.activity.LoginActivity;

import org.json.JSONObject;

/**
 * 服务端错误处理：{"type":"Error","code":..,"message":..}
 */
public class ErrUtil {
    public static final int CODE_EXPIRE = 1001;
    public static final int CODE_NO_DUE_DATE = 2067;

    /**
     * Null or non-JSON input counts as no error, so callers still have to validate other replies
     * themselves.
     */
    public static boolean hasError(String result) {
        if (result == null) {
            return false;
        }
        try {
            return "Error".equals(new JSONObject(result).optString("type"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 错误提示文字，取不到时为 ERR_GET_DATA
     */
    public static String getErrText(String result) {
        try {
            String msg = new JSONObject(result).optString("message");
            if (PubUtil.isNotEmpty(msg)) {
                return msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PubUtil.ERR_GET_DATA;
    }

    /**
     * 登录失效时清除登录并打开登录页，其余错误提示 message
     */
    public static void handleError(String result, Context ctx) {
        int code = getCode(result);
        if (code == CODE_EXPIRE && PubUtil.isLogin(ctx)) {
            LoginUtil.clearLogin(ctx);
            Intent intent = new Intent(ctx, LoginActivity.class);
            intent.putExtra("from", "expire");
            // Starting an activity from a non-Activity context requires the new-task flag; without
            // it, startActivity throws.
            if (!(ctx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
        } else if (code != CODE_NO_DUE_DATE) {
            PubUtil.show(ctx, getErrText(result));
        }
    }

    /**
     * 未登录也可浏览的页面：未登录时的登录失效错误不提示
     */
    public static void customError(String result, Activity activity) {
        if (getCode(result) == CODE_EXPIRE && !PubUtil.isLogin(activity)) {
            return;
        }
        handleError(result, activity);
    }

    private static int getCode(String result) {
        try {
            // -1 marks a missing code or an unparsable reply, and it matches neither constant.
            return new JSONObject(result).optInt("code", -1);
        } catch (Exception e) {
            return -1;
        }
    }
}
