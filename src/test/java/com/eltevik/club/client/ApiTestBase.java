package com.eltevik.club.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevik.club.client.adapter.EBaseAdapter;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.SafeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import apistub.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the API stand-in runs on this machine and the JVM's proxy setting
 * points the app's plain HTTP at it, as a run of the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {
    protected ApiServer api;
    protected String uid;
    protected String skey;

    @Before
    public void startApi() throws Exception {
        api = ApiServer.startProxy();
        // What SplashActivity does at the app's start, for screens a test opens directly.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context()));
        }
    }

    @After
    public void stopApi() {
        api.stopProxy();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A registered user on the stand-in, logged in on the app's side as LoginActivity leaves it. */
    protected JSONObject loginUser(String mobile, String pass, String nick) throws Exception {
        JSONObject user = api.store().addUser(mobile, SafeUtil.pbkdf2(pass), nick);
        uid = user.getString("_id");
        skey = api.store().login(uid);
        PrefUtil.putString("uid", uid, context());
        PrefUtil.putString("skey", skey, context());
        PrefUtil.putString("state", "2", context());
        return user;
    }

    protected JSONObject loginUser() throws Exception {
        return loginUser("13800000001", "secret1", "小米");
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(context(), cls));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, while the app's requests are answered. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static Intent waitForStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The item adapter behind a list screen's XListView (wrapped for its header and footer). */
    protected static EBaseAdapter<?> adapter(Activity activity, int listId) {
        ListView lv = (ListView) activity.findViewById(listId);
        return (EBaseAdapter<?>) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    protected static EBaseAdapter<?> adapter(Activity activity) {
        return adapter(activity, R.id.lv_data_widget);
    }

    protected static void waitVisible(final Activity activity, final int id, final int visibility) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id).getVisibility() == visibility;
            }
        });
    }

    protected static void waitVisible(Activity activity, int id) {
        waitVisible(activity, id, View.VISIBLE);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
    }
}
