/*
 * Robolectric tests that run registration, login, password change and reset, the baby birthday,
 * the recommender and the member list from their screens against the API store. Each test seeds
 * users with SafeUtil.pbkdf2 hashes, drives the views, and checks toasts, results, preferences and
 * store records. Helpers poll, because requests finish asynchronously.
 */
package com.eltevik.club.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.eltevik.club.client.activity.ForgetPassActivity;
import com.eltevik.club.client.activity.LoginActivity;
import com.eltevik.club.client.activity.MainActivity;
import com.eltevik.club.client.activity.MemberActivity;
import com.eltevik.club.client.activity.PasswordActivity;
import com.eltevik.club.client.activity.RecomActivity;
import com.eltevik.club.client.activity.RegisterActivity;
import com.eltevik.club.client.activity.SetBirthActivity;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.SafeUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs run from their screens against the API stand-in. */
public class AccountTest extends ApiTestBase {

    /**
     * Sends a code to the mobile and returns the code the store recorded for it.
     */
    private String sendCode(Activity a, String mobile) {
        type(a, R.id.edt_user, mobile);
        click(a, R.id.btn_vcode);
        waitForToast("发送成功");
        return api.store().sms(mobile);
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        // The recommender must already exist for registration to accept it.
        api.store().addUser("13900000009", SafeUtil.pbkdf2("x123456"), "推荐人");
        RegisterActivity a = start(RegisterActivity.class);
        String code = sendCode(a, "13811112222");
        // After a code is sent, the button counts down from 59 seconds.
        waitText(a, R.id.btn_vcode, "获取验证码(59s)");
        type(a, R.id.edt_vcode, code);
        type(a, R.id.edt_pass, "mypass1");
        type(a, R.id.edt_recom, "13900000009");
        click(a, R.id.btn_register);
        waitFinished(a);
        // The result carries the mobile and plain password so the login screen can log in at once.
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(200, shadowOf(a).getResultCode());
        assertEquals("13811112222", result.getStringExtra("user"));
        assertEquals("mypass1", result.getStringExtra("pass"));
        assertTrue(result.getBooleanExtra("result", false));
        JSONObject u = api.store().userByMobile("13811112222");
        // The store keeps the pbkdf2 hash of the password, not the text.
        assertEquals(SafeUtil.pbkdf2("mypass1"), u.getString("pass"));
        assertEquals("13900000009", u.getString("recom"));
        assertEquals(u.getString("_id"), PrefUtil.getString("uid", null, context()));
        // Registration also logs in: the saved skey maps to the new user.
        assertEquals(u.getString("_id"), api.store().uidOf(PrefUtil.getString("skey", null, context())));
    }

    @Test
    public void registerRules() throws Exception {
        api.store().addUser("13800000001", SafeUtil.pbkdf2("secret1"), "小米");
        RegisterActivity a = start(RegisterActivity.class);
        // a taken mobile gets no code
        type(a, R.id.edt_user, "13800000001");
        click(a, R.id.btn_vcode);
        waitForToast("该手机号已注册");
        // a second tap during the countdown waits
        sendCode(a, "13811113333");
        click(a, R.id.btn_vcode);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请等待"));
        // a wrong code is refused and creates nobody
        type(a, R.id.edt_vcode, "000000".equals(api.store().sms("13811113333")) ? "111111" : "000000");
        type(a, R.id.edt_pass, "mypass1");
        click(a, R.id.btn_register);
        waitForToast("验证码错误");
        assertNull(api.store().userByMobile("13811113333"));
        // ParamUtil refuses a short password before any request
        type(a, R.id.edt_pass, "123");
        click(a, R.id.btn_register);
        // Checked without waiting, because the refusal is shown synchronously.
        assertEquals("密码长度为6-20位", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerFromLoginLogsInAtOnce() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_register);
        // Register is started for result with request code 200.
        assertEquals(200, shadowOf(login).getNextStartedActivityForResult().requestCode);
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The user is added directly, since RegisterActivity itself is not run here.
        api.store().addUser("13811112222", SafeUtil.pbkdf2("mypass1"), "");
        shadowOf(login).receiveResult(new Intent(context(), RegisterActivity.class), 200,
                new Intent().putExtra("user", "13811112222").putExtra("pass", "mypass1").putExtra("result", true));
        // The registration result triggers a login that opens the main screen.
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        assertEquals("13811112222", text(login, R.id.edt_user));
    }

    @Test
    public void loginAndOpenMain() throws Exception {
        JSONObject u = api.store().addUser("13800000001", SafeUtil.pbkdf2("secret1"), "小米");
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.edt_user, "13800000001");
        type(a, R.id.edt_pass, "secret1");
        click(a, R.id.btn_login);
        Intent next = waitForStarted(a);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // The saved skey maps to this user in the store.
        assertEquals(u.getString("_id"), api.store().uidOf(PrefUtil.getString("skey", null, context())));
        // A freshly added user logs in with state "1".
        assertEquals("1", PrefUtil.getString("state", null, context()));
        // the next start pre-fills the mobile
        assertEquals("13800000001", text(start(LoginActivity.class), R.id.edt_user));
    }

    @Test
    public void loginRefusals() throws Exception {
        api.store().addUser("13800000001", SafeUtil.pbkdf2("secret1"), "小米");
        LoginActivity a = start(LoginActivity.class);
        // an empty password is refused by ParamUtil before any request
        type(a, R.id.edt_user, "13800000001");
        click(a, R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // No dialog means no request was started.
        assertNull(latestDialog());
        type(a, R.id.edt_pass, "wrong99");
        click(a, R.id.btn_login);
        waitForToast("密码错误");
        // An unknown mobile is refused by the server with its own message.
        type(a, R.id.edt_user, "13800000077");
        click(a, R.id.btn_login);
        waitForToast("用户不存在");
        assertNull(PrefUtil.getString("skey", null, context()));
        // After the failures the login screen stays open and no session is saved.
        assertFalse(a.isFinishing());
        Intent expire = new Intent(context(), LoginActivity.class).putExtra("from", "expire");
        start(LoginActivity.class, expire);
        // The expire extra makes the login screen explain why the user must log in again.
        assertEquals("您的登录状态已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordResetBySms() throws Exception {
        api.store().addUser("13800000001", SafeUtil.pbkdf2("secret1"), "小米");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget_pass);
        assertEquals(ForgetPassActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The click is only checked through its intent, so the reset screen is started directly.
        ForgetPassActivity a = start(ForgetPassActivity.class);
        String code = sendCode(a, "13800000001");
        type(a, R.id.edt_vcode, code);
        type(a, R.id.edt_pass, "newpass2");
        type(a, R.id.edt_repeat_pass, "newpass2");
        click(a, R.id.btn_save);
        waitForToast("密码重置成功，请登录");
        assertTrue(a.isFinishing());
        assertEquals(SafeUtil.pbkdf2("newpass2"), api.store().userByMobile("13800000001").getString("pass"));
    }

    @Test
    public void forgottenPasswordRules() throws Exception {
        ForgetPassActivity a = start(ForgetPassActivity.class);
        type(a, R.id.edt_user, "13800000055");
        click(a, R.id.btn_vcode);
        // An unregistered mobile gets no code.
        waitForToast("该手机号未注册");
        type(a, R.id.edt_vcode, "123456");
        type(a, R.id.edt_pass, "newpass2");
        type(a, R.id.edt_repeat_pass, "newpass3");
        click(a, R.id.btn_save);
        // The mismatch is reported at once, so it is caught before any request.
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordThenLoginWithNewOne() throws Exception {
        loginUser();
        PasswordActivity a = start(PasswordActivity.class);
        type(a, R.id.edt_cur_pass, "wrong11");
        type(a, R.id.edt_new_pass, "secret2");
        type(a, R.id.edt_repeat_pass, "secret2");
        click(a, R.id.btn_save);
        waitForToast("当前密码不正确");
        type(a, R.id.edt_cur_pass, "secret1");
        click(a, R.id.btn_save);
        waitForToast("密码修改成功");
        // Result 600 with true is what SettingActivity takes as a changed password.
        assertEquals(600, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("result", false));
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_user, "13800000001");
        type(login, R.id.edt_pass, "secret1");
        click(login, R.id.btn_login);
        // The old password no longer works.
        waitForToast("密码错误");
        type(login, R.id.edt_pass, "secret2");
        click(login, R.id.btn_login);
        waitForToast("登录成功");
    }

    @Test
    public void changePasswordRules() throws Exception {
        loginUser();
        PasswordActivity a = start(PasswordActivity.class);
        type(a, R.id.edt_cur_pass, "secret1");
        type(a, R.id.edt_new_pass, "secret2");
        type(a, R.id.edt_repeat_pass, "secret3");
        click(a, R.id.btn_save);
        // Shown synchronously, before any request.
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        // an ended session sends the user to log in again
        api.store().logout(skey);
        type(a, R.id.edt_repeat_pass, "secret2");
        click(a, R.id.btn_save);
        Intent next = waitForStarted(a);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("expire", next.getStringExtra("from"));
        // Being sent back to log in also drops the saved session key.
        assertNull(PrefUtil.getString("skey", null, context()));
    }

    @Test
    public void setBabyBirthday() throws Exception {
        loginUser();
        SetBirthActivity a = start(SetBirthActivity.class);
        click(a, R.id.tv_save);
        // An empty date is refused locally.
        assertEquals("请选择宝宝身日", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edt_birth, "2999-01-01");
        click(a, R.id.tv_save);
        // Future dates are refused.
        assertEquals("宝宝生日必须小于等于当前时间", ShadowToast.getTextOfLatestToast());
        // the date field opens the picker titled 选择宝宝生日, confirmed with today's date
        click(a, R.id.ll_birth);
        assertTrue(latestDialog().isShowing());
        pressInDialog("确定");
        // The picker fills the date in the 10-character year-month-day form.
        assertEquals(10, text(a, R.id.edt_birth).length());
        type(a, R.id.edt_birth, "2024-06-01");
        // This option is stored as bsex "0", the same value as the girl option on the profile
        // screen.
        click(a, R.id.rb_feman);
        click(a, R.id.tv_save);
        waitForToast("提交成功");
        assertTrue(a.isFinishing());
        assertTrue(PrefUtil.getBoolean("birth", false, context()));
        JSONObject u = api.store().user(uid);
        assertEquals("born", u.getString("type"));
        assertEquals("2024-06-01", u.getString("date"));
        assertEquals("0", u.getString("bsex"));
    }

    /**
     * The loading dialog counts as done once it has been shown and dismissed. A null dialog means
     * loading has not started.
     */
    private void waitLoaded() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = latestDialog();
                return d != null && !d.isShowing();
            }
        });
    }

    @Test
    public void setRecommenderOnce() throws Exception {
        loginUser();
        RecomActivity a = start(RecomActivity.class);
        waitLoaded();
        // With no recommender set, the form starts enabled.
        assertTrue(a.findViewById(R.id.btn_save).isEnabled());
        type(a, R.id.edt_mobile, "1390000");
        click(a, R.id.btn_save);
        // A 7-digit number is refused by the format check.
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edt_mobile, "13900000000");
        click(a, R.id.btn_save);
        waitForToast("设置成功");
        waitText(a, R.id.btn_save, "已设置");
        assertFalse(a.findViewById(R.id.btn_save).isEnabled());
        // After saving, both the button and the field are disabled.
        assertFalse(a.findViewById(R.id.edt_mobile).isEnabled());
        assertEquals("13900000000", api.store().user(uid).getString("recom"));
        // opened again, the form stays locked with the recommender shown
        RecomActivity again = start(RecomActivity.class);
        waitText(again, R.id.btn_save, "已设置");
        assertEquals("13900000000", text(again, R.id.edt_mobile));
    }

    @Test
    public void secondRecommenderIsRefused() throws Exception {
        loginUser();
        RecomActivity a = start(RecomActivity.class);
        waitLoaded();
        // set meanwhile from another device
        api.store().user(uid).put("recom", "13900000000");
        type(a, R.id.edt_mobile, "13900000001");
        click(a, R.id.btn_save);
        // The server refuses because its record already has a recommender, so the stored value is
        // kept.
        waitForToast("推荐人已设置，不能修改");
        assertEquals("13900000000", api.store().user(uid).getString("recom"));
    }

    @Test
    public void invitedMembersPagedAndCalled() throws Exception {
        loginUser();
        for (int i = 0; i < 12; i++) {
            // The format gives mobiles 13700000000 to 13700000011. Join times are one day apart,
            // so member 11 is the newest and every join date falls in 2023.
            api.store().addUser(String.format("137%08d", i), "h", "成员" + i)
                    .put("recom", "13800000001").put("ctime", 1700000000000L + i * 86400000L);
        }
        MemberActivity a = start(MemberActivity.class);
        // The first page holds 10 rows, newest first.
        waitRows(a, R.id.lv_members, 10);
        View first = row(a, R.id.lv_members, 0);
        assertEquals("成员11", text(first, R.id.tv_nick));
        assertTrue(text(first, R.id.tv_ctime).startsWith("加入时间: 2023-"));
        assertEquals(View.GONE, a.findViewById(R.id.iv_empty_image).getVisibility());
        // Loading more brings the remaining 2 rows, ending with the oldest.
        a.onLoadMore();
        waitRows(a, R.id.lv_members, 12);
        View last = row(a, R.id.lv_members, 11);
        assertEquals("成员0", text(last, R.id.tv_nick));
        // calling a member asks first, then dials
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        last.findViewById(R.id.btn_mobile).performClick();
        clickInDialog(R.id.btn_confirm);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The last row is member 0, whose mobile is 13700000000.
        assertEquals("tel:13700000000", call.getData().toString());
    }

    @Test
    public void emptyMembersThenRefreshShowsRows() throws Exception {
        loginUser();
        MemberActivity a = start(MemberActivity.class);
        // With no invited members, the empty image is shown.
        waitVisible(a, R.id.iv_empty_image);
        // The recom value names the logged-in user's mobile, so the new user counts as invited.
        api.store().addUser("13700000001", "h", "新成员").put("recom", "13800000001");
        a.onRefresh();
        waitVisible(a, R.id.iv_empty_image, View.GONE);
        // After the refresh the list holds exactly the one new member.
        assertEquals(1, adapter(a, R.id.lv_members).getCount());
    }
}
