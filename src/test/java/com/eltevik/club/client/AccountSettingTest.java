/*
 * Robolectric tests of the settings screen: logging out through the confirm dialog, logging out
 * quietly after a password change, clearing the cache, and the pages that need a login. They read
 * the prompt text of the latest dialog and check the result code and intent returned to the
 * caller.
 */
package com.eltevik.club.client;

import android.content.Intent;
import android.widget.TextView;

import com.eltevik.club.client.activity.BrowserActivity;
import com.eltevik.club.client.activity.LoginActivity;
import com.eltevik.club.client.activity.PasswordActivity;
import com.eltevik.club.client.activity.SettingActivity;
import com.eltevik.club.client.cons.ApiUrl;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PrefUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen: log out, housekeeping and the pages that need a login. */
public class AccountSettingTest extends ApiTestBase {

    /**
     * Text of the confirm dialog's content field.
     */
    private String dialogText() {
        return ((TextView) latestDialog().findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void logOutAndBeAskedToLogInAgain() throws Exception {
        loginUser();
        SettingActivity a = start(SettingActivity.class);
        click(a, R.id.btn_exit);
        assertEquals("您确认退出登录吗？", dialogText());
        clickInDialog(R.id.btn_confirm);
        waitForToast("退出成功");
        waitFinished(a);
        // Result 500 with "exit" is what the calling screen acts on to finish logging out.
        assertEquals(500, shadowOf(a).getResultCode());
        assertEquals("exit", shadowOf(a).getResultIntent().getStringExtra("result"));
        // The session key no longer maps to a user on the API side.
        assertNull(api.store().uidOf(skey));
        // what MainActivity.onActivityResult(500) then does
        LoginUtil.exitLogin(a, "exit");
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // exitLogin also removes the saved session key locally.
        assertNull(PrefUtil.getString("skey", null, context()));
    }

    @Test
    public void changedPasswordLogsOutQuietly() throws Exception {
        loginUser();
        SettingActivity a = start(SettingActivity.class);
        click(a, R.id.rl_password);
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PasswordActivity.class.getName(), open.getComponent().getClassName());
        // Simulates PasswordActivity returning 600 with result true, as it does after a successful
        // change.
        shadowOf(a).receiveResult(open, 600, new Intent().putExtra("result", true));
        waitFinished(a);
        assertEquals(500, shadowOf(a).getResultCode());
        assertNull(api.store().uidOf(skey));
        // No logout toast appears in this case.
        assertTrue(!"退出成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clearCache() throws Exception {
        // Runs without a login: the version text and cache cleaning need none.
        SettingActivity a = start(SettingActivity.class);
        assertEquals("V1.0", text(a, R.id.tv_version));
        click(a, R.id.rl_clear_cache);
        assertEquals("是否清理缓存？", dialogText());
        clickInDialog(R.id.btn_confirm);
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesNeedLogin() throws Exception {
        SettingActivity a = start(SettingActivity.class);
        click(a, R.id.rl_contact);
        // Logged out, the contact page opens the login screen instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Logging in after the screen started still takes effect, so the check happens at click
        // time.
        loginUser();
        click(a, R.id.rl_contact);
        Intent contact = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("联系我们", contact.getStringExtra("title"));
        assertEquals(ApiUrl.BASE_URL + "/static/contact/index.html", contact.getStringExtra("url"));
        click(a, R.id.rl_helper);
        Intent helper = shadowOf(a).getNextStartedActivity();
        assertEquals("帮助", helper.getStringExtra("title"));
        assertEquals(ApiUrl.BASE_URL + "/static/helper/index.html", helper.getStringExtra("url"));
    }
}
