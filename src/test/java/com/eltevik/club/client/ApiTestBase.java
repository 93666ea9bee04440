package com.eltevik.club.client;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.eltevik.club.client.activity.MainActivity;
import com.eltevik.club.client.adapter.EBaseAdapter;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.utils.SafeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.ShareAction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import apistub.ApiServer;
import apistub.QuestionApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the API stand-in runs on this machine and the JVM's proxy settings
 * point the app's HTTP and HTTPS at it, as a run of the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {
    /** The seeded club 玫瑰母婴会所. */
    static final String ROSE_CID = "a16eacbde6d74070a0c8cf546042d067";

    /**
     * Null until loginUser runs; tests that never log in send requests with no uid or skey.
     */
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
        // replies still under way are handled in this test, not in the next one
        waitForRequests();
        api.stopProxy();
        // Clears the share result a test may have forced, because that setting is static and
        // outlives the test.
        ShareAction.setShareResultForTest(false);
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A registered user on the stand-in, logged in on the app's side as LoginActivity leaves it. */
    protected JSONObject loginUser(String mobile, String pass, String nick) throws Exception {
        // The store keeps SafeUtil.pbkdf2 of the password, not the plain text.
        JSONObject user = api.store().addUser(mobile, SafeUtil.pbkdf2(pass), nick);
        uid = user.getString("_id");
        skey = api.store().login(uid);
        // The app reads these three keys to decide it is logged in; the skey must be one the store
        // has issued, or requests fail as a lapsed session.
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
        // setup() takes the screen through create, start, resume and visible, so its first
        // requests are already sent on return.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, while the app's requests are answered. */
    protected static void waitFor(Callable<Boolean> condition) {
        // A 10 s deadline, checked every 20 ms. The sleep lets the request threads run while the
        // main looper is idle.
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
            // An exception from the condition fails the test instead of being retried.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the newest toast counts, so one replaced by a later toast is never matched.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static Intent waitForStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity takes the intent off the queue, so a later check won't
                // see it again.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The item adapter behind a list screen's XListView (wrapped for its header and footer). */
    protected static EBaseAdapter<?> adapter(Activity activity, int listId) {
        ListView lv = (ListView) activity.findViewById(listId);
        // The list must have a header or footer; a bare adapter makes this cast throw.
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

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void waitText(final Activity a, final int id, final String want) {
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return want.equals(text(a, id));
                }
            });
        } catch (AssertionError e) {
            assertEquals(want, text(a, id));
        }
    }

    /** Row i of a list as its adapter makes it. */
    static View row(Activity a, int listId, int i) {
        // With a null convertView, each call builds a new row from the current data.
        return adapter(a, listId).getView(i, null, (ViewGroup) a.findViewById(listId));
    }

    static View row(Activity a, int i) {
        return row(a, R.id.lv_data_widget, i);
    }

    /** Waits until the list holds n items (the shops' grids show two of them a row). */
    static void waitRows(final Activity a, final int listId, final int n) {
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Counts data items, not rows on screen; in a two-column grid, n items fill
                    // n/2 rows.
                    return adapter(a, listId).getDatas().size() == n;
                }
            });
        } catch (AssertionError e) {
            assertEquals("items in the list", n, adapter(a, listId).getDatas().size());
        }
    }

    static void waitRows(Activity a, int n) {
        waitRows(a, R.id.lv_data_widget, n);
    }

    static void waitFinished(final Activity a) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the view with this id in the dialog on top. */
    static void clickInDialog(int id) {
        // Throws NullPointerException when no dialog has been shown or the id is not in it.
        latestDialog().findViewById(id).performClick();
    }

    /** Taps the view labelled label (such as a picker's 确定) in the dialog on top. */
    static void pressInDialog(String label) {
        // Takes the first exact text match in depth-first order.
        View v = findText(latestDialog().getWindow().getDecorView(), label);
        assertNotNull("no " + label + " in the dialog", v);
        v.performClick();
    }

    static View findText(View root, String label) {
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = findText(((ViewGroup) root).getChildAt(i), label);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static void collectPickers(View root, List<NumberPicker> out) {
        // A NumberPicker is a ViewGroup, but its inner views are not searched, so each wheel is
        // collected once.
        if (root instanceof NumberPicker) {
            out.add((NumberPicker) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collectPickers(((ViewGroup) root).getChildAt(i), out);
            }
        }
    }

    /** Sets the year/month/day wheels of the date picker on top and presses its 确定. */
    static void pickDate(LocalDate d) {
        List<NumberPicker> pickers = new ArrayList<>();
        collectPickers(latestDialog().getWindow().getDecorView(), pickers);
        // Assumes the first three wheels, in layout order, are year, month and day. getMonthValue
        // gives 1 to 12.
        pickers.get(0).setValue(d.getYear());
        pickers.get(1).setValue(d.getMonthValue());
        pickers.get(2).setValue(d.getDayOfMonth());
        pressInDialog("确定");
    }

    static byte[] jpeg(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFF264AB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 on a 1600×1200 fill keeps the file well over what the app sends after
        // shrinking it.
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** A photo in the gallery, larger than the app sends. */
    File photo() throws Exception {
        File f = new File(context().getFilesDir(), "gallery.jpg");
        FileOutputStream out = new FileOutputStream(f);
        out.write(jpeg(1600, 1200));
        out.close();
        return f;
    }

    /** Taps an empty photo slot, picks 相册 in the image dialog and returns the gallery's answer. */
    static void pickFromGallery(Activity a, int slot, File picked) {
        // Granted before the tap, so the image dialog opens and no permission request is made.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a, slot);
        clickInDialog(R.id.tv_local_upload);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery answers with a file Uri of the picked photo.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** The visible stars of a rating row (iv_star_one..five). */
    static int stars(View v) {
        int n = 0;
        for (int id : new int[]{R.id.iv_star_one, R.id.iv_star_two, R.id.iv_star_three, R.id.iv_star_four, R.id.iv_star_five}) {
            n += v.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    /** A question of the logged-in user on the stand-in, asked of doctor d01 or a club. */
    JSONObject question(String cate, String rid, String subject, int state) throws Exception {
        long now = System.currentTimeMillis();
        // ctime and utime are equal, so the question has never been updated. rname follows rid:
        // "d01" gives the doctor's name, anything else the club's.
        JSONObject q = new JSONObject().put("_id", api.store().newId()).put("cate", cate).put("uid", uid)
                .put("nick", "小米").put("age", 28).put("subject", subject).put("attach", "").put("rid", rid)
                .put("rname", "d01".equals(rid) ? "王丽华" : "玫瑰母婴会所").put("rmsg", "").put("state", state)
                .put("ctime", now).put("utime", now);
        api.store().list(QuestionApi.QUESTIONS).add(q);
        return q;
    }

    /** The stand-in's newest version is the app's own: no update is offered. */
    void noUpdate() throws Exception {
        // The first seeded version is the one compared against the app's version code.
        api.store().seedList("home", "versions").get(0).put("vcode", PubUtil.getVersionCode(context()));
    }

    /** The main screen with no update offered and today's sign-in done. */
    MainActivity startMain() throws Exception {
        noUpdate();
        // Today's DateUtil.getYMD key marks the daily sign-in as done, so MainActivity doesn't
        // prompt for it.
        PrefUtil.putBoolean(DateUtil.getYMD(), true, context());
        return start(MainActivity.class);
    }

    /** The next started activity (or service) of class cls, skipping others; null when there is none. */
    static Intent nextStarted(Activity a, Class<?> cls, boolean isService) {
        Intent i;
        // Intents of other classes are taken off the queue and lost, and so is everything before
        // the match.
        do {
            i = isService ? shadowOf(a).getNextStartedService() : shadowOf(a).getNextStartedActivity();
        } while (i != null && !cls.getName().equals(i.getComponent().getClassName()));
        return i;
    }

    /**
     * Runs the main looper until no request the app sent through HttpHelper (each on a thread of its
     * own) is under way, then once more for the last reply.
     */
    protected static void waitForRequests() {
        // The "$" matches HttpHelper's inner and anonymous classes, which run each request.
        final String runner = HttpHelper.class.getName() + "$";
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                    // A thread that has started but not yet run shows an empty stack; it may be a
                    // request, so it counts as under way.
                    if (t.getValue().length == 0 && t.getKey().getName().startsWith("Thread-")) {
                        return false;
                    }
                    for (StackTraceElement e : t.getValue()) {
                        if (e.getClassName().startsWith(runner)) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
        // The last thread may have posted its reply just before finishing, so the looper runs once
        // more to deliver it.
        ShadowLooper.idleMainLooper();
    }
}
