/*
 * Reads and clears the login fields kept in PrefUtil, opens the login page, and runs two network
 * calls whose results it moves to the main thread. autoLogin stores uid, skey, nick, user and
 * state from a Login reply, while clearLogin removes all of them except user. loadUserInfo needs a
 * stored login and sends uid in the path and skey as a header.
 */
package com.eltevik.club.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.eltevik.club.client.activity.LoginActivity;
import com.eltevik.club.client.callback.IResultCallBack;
import com.eltevik.club.client.callback.IUserCallBack;
import com.eltevik.club.client.cons.ApiUrl;
import com.eltevik.club.client.entity.User;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import org.json.JSONObject;

/**
 * 登录状态：uid/skey/nick/state 保存在 PrefUtil 中
 */
public class LoginUtil {

    public static String getUid(Context ctx) {
        return PrefUtil.getString("uid", null, ctx);
    }

    public static String getSkey(Context ctx) {
        return PrefUtil.getString("skey", null, ctx);
    }

    public static String getNick(Context ctx) {
        return PrefUtil.getString("nick", null, ctx);
    }

    /**
     * The saved "user" key is left in place, so the last account name survives a logout.
     */
    public static void clearLogin(Context ctx) {
        PrefUtil.remove("uid", ctx);
        PrefUtil.remove("skey", ctx);
        PrefUtil.remove("nick", ctx);
        PrefUtil.remove("state", ctx);
    }

    /**
     * 退出登录（服务端已注销）：清除本地登录并打开登录页，from 作为登录页的 "from" 参数
     */
    public static void exitLogin(Activity activity, String from) {
        clearLogin(activity);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("from", from);
        // Request code 200 lets the caller's onActivityResult recognise the return from this login
        // page.
        activity.startActivityForResult(intent, 200);
    }

    public static void showLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * 注册成功后自动登录，pass 为明文；回调在主线程，成功时为 "success"
     */
    public static void autoLogin(final Context ctx, final String user, String pass, final IResultCallBack callBack) {
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // over starts as "fail" and becomes "success" only after every field is
                        // stored, so callBack.over runs once per reply with one of the two values.
                        String over = "fail";
                        try {
                            JSONObject obj = new JSONObject(result);
                            // getString throws when type or any stored field is missing, which
                            // lands in the catch and shows ERR_GET_DATA; a reply of another type
                            // goes to ErrUtil.handleError instead.
                            if ("Login".equals(obj.getString("type"))) {
                                PrefUtil.putString("uid", obj.getString("uid"), ctx);
                                PrefUtil.putString("skey", obj.getString("skey"), ctx);
                                PrefUtil.putString("nick", obj.getString("nick"), ctx);
                                PrefUtil.putString("user", user, ctx);
                                PrefUtil.putString("state", obj.getString("state"), ctx);
                                over = "success";
                            } else {
                                ErrUtil.handleError(result, ctx);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            PubUtil.show(ctx, PubUtil.ERR_GET_DATA);
                        }
                        callBack.over(over);
                    }
                });
            }

            @Override
            public void error(String msg) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // A transport failure chooses its message from XPushReceiver.hasNetwork,
                        // blaming the network only when none is available.
                        PubUtil.show(ctx, XPushReceiver.hasNetwork(ctx) ? PubUtil.ERR_GET_DATA : PubUtil.ERR_NO_NETWORK);
                        callBack.over("fail");
                    }
                });
            }
        });
        // The password is sent as SafeUtil.pbkdf2(pass), not as the value passed in.
        helper.post(ApiUrl.CLIENT_USER_LOGIN, "user=" + user + "&pass=" + SafeUtil.pbkdf2(pass));
    }

    /**
     * 加载当前用户信息，回调在主线程
     */
    public static void loadUserInfo(Context ctx, final IUserCallBack callBack) {
        if (!PubUtil.isLogin(ctx)) {
            // Even the not-logged-in failure is posted, so callBack never runs inside this call
            // and always runs on the main thread.
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callBack.onError("未登录");
                }
            });
            return;
        }
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                // Parsing runs on the worker thread and only the finished User crosses to the main
                // thread; a null User reports getErrText's message, which falls back to
                // ERR_GET_DATA.
                final User user = EntityUtil.toUser(result);
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (user != null) {
                            callBack.onSuccess(user);
                        } else {
                            callBack.onError(ErrUtil.getErrText(result));
                        }
                    }
                });
            }

            @Override
            public void error(final String msg) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(msg);
                    }
                });
            }
        });
        helper.get(ApiUrl.CLIENT_USER_INFO + "/" + getUid(ctx), "skey=" + getSkey(ctx));
    }

    private static void runOnMain(Runnable r) {
        // A new Handler on the main looper queues r there, so r runs after the current main-thread
        // work, even when this is called from the main thread.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
