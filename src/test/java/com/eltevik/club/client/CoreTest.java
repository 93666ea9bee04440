/*
 * Checks the shared layers the screens rest on. call turns HttpHelper's callbacks into a plain
 * return value by polling until one callback has filled a slot, and the first test uses it to
 * drive login and an skey-guarded user lookup. The other tests feed input into real screens and
 * call ParamUtil's rule sets by name. They also check how ErrUtil reacts to each error code on a
 * live activity, and pin DateUtil's formats on one fixed instant.
 */
package com.eltevik.club.client;

import android.content.Intent;

import com.eltevik.club.client.activity.LoginActivity;
import com.eltevik.club.client.activity.PasswordActivity;
import com.eltevik.club.client.activity.RegisterActivity;
import com.eltevik.club.client.cons.ApiUrl;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.ParamUtil;
import com.eltevik.club.client.utils.SafeUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The core classes every job rests on: HttpHelper against the stand-in, and the rules of the utils. */
public class CoreTest extends ApiTestBase {

    /**
     * Both callbacks write the same one-element array, so whichever fires first decides the reply.
     * Errors get a "failed: " prefix, so a transport failure comes back as text that no JSON
     * assertion accepts. post sends params in the body; get sends only the head.
     */
    private String call(boolean post, String url, String params, String head) {
        final String[] reply = new String[1];
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(String result) {
                reply[0] = result;
            }

            @Override
            public void error(String msg) {
                reply[0] = "failed: " + msg;
            }
        });
        if (post) {
            helper.post(url, params, head);
        } else {
            helper.get(url, head);
        }
        // Blocks the test until a callback has run; without it the method would return null before
        // the reply arrives.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null;
            }
        });
        return reply[0];
    }

    @Test
    public void httpHelperLogsInAndAWrongSkeyIsRefused() throws Exception {
        // The store keeps the PBKDF2 hash and login sends that same hash as pass. The later login
        // with the raw pass=x is refused with code 1004.
        api.store().addUser("13800000009", SafeUtil.pbkdf2("secret9"), "小雨");
        JSONObject login = new JSONObject(call(true, ApiUrl.CLIENT_USER_LOGIN,
                "user=13800000009&pass=" + SafeUtil.pbkdf2("secret9"), ""));
        assertEquals("Login", login.getString("type"));
        String id = login.getString("uid");

        // A wrong skey still arrives through success, not error, since it parses as JSON: ErrUtil
        // sees an error body with code 1001. The skey from login opens the same user info.
        String refused = call(false, ApiUrl.CLIENT_USER_INFO + "/" + id, null, "skey=wrong");
        assertTrue(ErrUtil.hasError(refused));
        assertEquals(1001, new JSONObject(refused).getInt("code"));

        JSONObject user = new JSONObject(call(false, ApiUrl.CLIENT_USER_INFO + "/" + id, null,
                "skey=" + login.getString("skey")));
        assertEquals("小雨", user.getJSONObject("value").getString("nick"));

        String wrongPass = call(true, ApiUrl.CLIENT_USER_LOGIN, "user=13800000009&pass=x", "");
        assertEquals(1004, new JSONObject(wrongPass).getInt("code"));
    }

    @Test
    public void paramValidateChecksEachFieldInTurn() {
        RegisterActivity r = start(RegisterActivity.class);
        // Each call stops at the first failing field, so fields are filled one at a time. An empty
        // phone gives the phone prompt, 12345 fails the phone rule and a 3-character password
        // fails. A 2-digit referrer gets the referrer-format message, and clearing it passes, so
        // the referrer is optional.
        assertEquals("请输入手机号", ParamUtil.validate("user:register", r).getMessage());
        type(r, R.id.edt_user, "12345");
        assertFalse(ParamUtil.validate("user:register", r).isPass());
        type(r, R.id.edt_user, "13800000001");
        type(r, R.id.edt_vcode, "123456");
        type(r, R.id.edt_pass, "123");
        assertFalse(ParamUtil.validate("user:register", r).isPass());
        type(r, R.id.edt_pass, "secret1");
        type(r, R.id.edt_recom, "99");
        assertEquals("推荐人手机号格式不正确", ParamUtil.validate("user:register", r).getMessage());
        type(r, R.id.edt_recom, "");
        assertTrue(ParamUtil.validate("user:register", r).isPass());

        PasswordActivity p = start(PasswordActivity.class);
        type(p, R.id.edt_cur_pass, "secret1");
        type(p, R.id.edt_new_pass, "secret2");
        type(p, R.id.edt_repeat_pass, "secret3");
        // The reset rule compares the new password with the repeated one; secret2 against secret3
        // gives the mismatch message.
        assertEquals("两次输入的新密码不一致", ParamUtil.validate("user:reset:pass", p).getMessage());

        // Ten digits is not a phone number while eleven is. A birth date two days ahead is refused
        // while a past date is accepted.
        assertTrue(ParamUtil.isNotMobile("1380000000"));
        assertFalse(ParamUtil.isNotMobile("13800000000"));
        assertTrue(ParamUtil.isNotBirth(DateUtil.fmtYMD(DateUtil.now() + 2 * 24L * 3600 * 1000)));
        assertFalse(ParamUtil.isNotBirth("2020-01-01"));
    }

    @Test
    public void errUtilActsOnTheErrorCodes() throws Exception {
        LoginActivity screen = start(LoginActivity.class);
        // Plain text and HTML replies are not treated as errors.
        assertFalse(ErrUtil.hasError("success"));
        assertFalse(ErrUtil.hasError("<html>"));

        // Code 1004 puts the server's message in a toast.
        ErrUtil.handleError("{\"type\":\"Error\",\"code\":1004,\"message\":\"密码错误\"}", screen);
        waitForToast("密码错误");

        ShadowToast.reset();
        // on the main thread a message shows at once; "no due date yet" shows none
        ErrUtil.handleError("{\"type\":\"Error\",\"code\":2067,\"message\":\"请先设置预产期\"}", screen);
        assertNull(ShadowToast.getTextOfLatestToast());

        // A logged-in user is needed so there is an skey for the expiry code to clear.
        loginUser();
        // Code 1001 starts LoginActivity marked from=expire and drops the stored skey.
        ErrUtil.handleError("{\"type\":\"Error\",\"code\":1001,\"message\":\"登录失效\"}", screen);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("expire", login.getStringExtra("from"));
        assertNull(LoginUtil.getSkey(screen));
    }

    @Test
    public void dateUtilFormats() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // c.clear() zeroes the milliseconds, so the instant is exactly 2024-03-08 09:05:07 local
        // time. That date is a Friday, hence 星期五 in the weekday format.
        c.set(2024, Calendar.MARCH, 8, 9, 5, 7);
        long t = c.getTimeInMillis();
        assertEquals("2024-03-08", DateUtil.fmtYMD(t));
        assertEquals("2024-03-08 09:05", DateUtil.fmtYMDHM(t));
        assertEquals("2024-03-08 09:05:07", DateUtil.fmtYMDHMS(t));
        assertEquals("03月08日 星期五", DateUtil.fmtMDW(t));
        assertEquals(DateUtil.fmtYMD(DateUtil.now()), DateUtil.getYMD());
        // Two days plus five seconds counts as 2, so the surplus does not round up.
        assertEquals(2, DateUtil.getSubDays(t, t + 2 * 24L * 3600 * 1000 + 5000));
    }
}
