/*
 * Robolectric tests that upload an avatar and fill in the profile through the real screens against
 * the API store. Screens load asynchronously, so they poll with waitFor helpers. waitHeader waits
 * until UserActivity reports its header image as loaded.
 */
package com.eltevik.club.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;

import com.eltevik.club.client.activity.HeaderActivity;
import com.eltevik.club.client.activity.UserActivity;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.PubUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile and avatar jobs; real bitmaps, so the native graphics mode. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountProfileTest extends ApiTestBase {

    /**
     * Polls until getIsHeader equals the expected state. This is how the tests tell that the
     * avatar has been loaded.
     */
    private void waitHeader(final UserActivity a, final boolean shown) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.getIsHeader() == shown;
            }
        });
    }

    @Test
    public void uploadAvatarAndSeeItShown() throws Exception {
        loginUser();
        // Mounted storage and the write permission let PubUtil.getSDDir serve as the place for the
        // picked photo.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(PubUtil.getSDDir(), "upheader.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // An 800x600 JPEG, so the upload must be reduced to the 100x100 size checked below.
        out.write(jpeg(800, 600));
        out.close();
        // Opens the avatar screen as if a photo had been picked from the gallery.
        Intent intent = new Intent(context(), HeaderActivity.class).putExtra("from", "photos").putExtra("uri", photo.getPath());
        HeaderActivity h = start(HeaderActivity.class, intent);
        click(h, R.id.iv_select);
        waitForToast("上传成功");
        // A 200 result with "refresh" tells the caller to reload the profile.
        assertEquals(200, shadowOf(h).getResultCode());
        assertEquals("refresh", shadowOf(h).getResultIntent().getStringExtra("result"));
        // Decodes what the store received, to check the size actually uploaded.
        byte[] stored = api.store().file(uid).data;
        Bitmap avatar = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(100, avatar.getWidth());
        assertEquals(100, avatar.getHeight());
        UserActivity a = start(UserActivity.class);
        waitHeader(a, true);
    }

    @Test
    public void completeProfileAndSeeItBack() throws Exception {
        loginUser();
        // State "1" makes UserActivity treat the profile as incomplete, so it blocks leaving.
        // Saving moves it to 2.
        PrefUtil.putString("state", "1", context());
        UserActivity a = start(UserActivity.class, new Intent(context(), UserActivity.class).putExtra("from", "login"));
        waitText(a, R.id.edt_nick, "小米");
        a.onBackPressed();
        assertEquals("请先完善个人资料", ShadowToast.getTextOfLatestToast());
        // The back press is refused, so the screen stays open.
        assertFalse(a.isFinishing());
        click(a, R.id.btn_save_user);
        // Saving is refused until an avatar exists.
        assertEquals("请上传您的头像", ShadowToast.getTextOfLatestToast());
        // Puts the avatar straight into the store instead of uploading it again.
        api.store().putFile(uid, jpeg(100, 100), "image/jpeg");
        PubUtil.rmRandom(context());
        a = start(UserActivity.class, new Intent(context(), UserActivity.class).putExtra("from", "login"));
        waitHeader(a, true);
        assertEquals("小米", text(a, R.id.edt_nick));
        // Choosing born shows the baby sex choice.
        click(a, R.id.rb_born);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rg_sex).getVisibility());
        click(a, R.id.btn_save_user);
        assertEquals("请选择宝宝生日", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edt_baby_birth, "2024-03-08");
        click(a, R.id.rb_girl);
        // the area picker is built from assets/prov.json
        click(a, R.id.edt_area);
        // Confirming without changes picks the first entry at every level.
        pressInDialog("确定");
        assertEquals("北京市-北京市-东城区", text(a, R.id.edt_area));
        type(a, R.id.edt_nick, "Lily Chen");
        click(a, R.id.btn_save_user);
        waitForToast("保存成功");
        assertTrue(a.isFinishing());
        JSONObject u = api.store().user(uid);
        assertEquals("Lily Chen", u.getString("nick"));
        assertEquals("born", u.getString("type"));
        assertEquals("2024-03-08", u.getString("date"));
        // The girl option is stored as "0".
        assertEquals("0", u.getString("bsex"));
        assertEquals("北京市", u.getString("prov"));
        assertEquals("东城区", u.getString("area"));
        assertEquals(2, u.getInt("state"));
        assertEquals("2", PrefUtil.getString("state", null, context()));
        assertEquals("Lily Chen", PrefUtil.getString("nick", null, context()));
        assertTrue(PrefUtil.getBoolean("birth", false, context()));
        // Started without the login extra, the screen reloads the saved profile from the API.
        UserActivity back = start(UserActivity.class);
        waitText(back, R.id.edt_baby_birth, "2024-03-08");
        assertEquals("Lily Chen", text(back, R.id.edt_nick));
        assertTrue(((RadioButton) back.findViewById(R.id.rb_born)).isChecked());
        assertTrue(((RadioButton) back.findViewById(R.id.rb_girl)).isChecked());
        assertEquals("北京市-北京市-东城区", text(back, R.id.edt_area));
        assertNotNull(back.findViewById(R.id.iv_header));
    }
}
