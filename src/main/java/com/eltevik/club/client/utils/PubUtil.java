/*
 * Static helpers shared across screens: toasts from any thread, blank-string and login tests,
 * version lookup and server version check, daily sign-in, install and call intents, checkbox tag
 * joining, bitmap saving and scaled decoding, and foreground tests. Network helpers create a new
 * HttpHelper per call and report through callbacks. autoSign stores the signed-in day in PrefUtil
 * under today's date string. Scaled decoding reads each image twice, once for its bounds and once
 * with a power-of-two sample size, then scales it exactly.
 */
package com.eltevik.club.client.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.CheckBox;
import android.widget.Toast;

import com.eltevik.club.client.activity.UserGoldActivity;
import com.eltevik.club.client.callback.IVersionCallBack;
import com.eltevik.club.client.cons.ApiUrl;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.widget.ConfirmDialog;
import com.eltevik.club.client.widget.GoldsDialog;
import com.eltevik.club.client.widget.VersionDialog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 公共工具
 */
public class PubUtil {
    public static final String SUCCESS = "success";
    public static final String ERR_GET_DATA = "获取数据失败";
    public static final String ERR_NO_NETWORK = "网络连接不可用";
    /**
     * 下载的安装包位置
     */
    public static final String APK_PATH = Environment.getExternalStorageDirectory().getPath() + "/club/client.apk";

    /**
     * Toast 提示，可在任意线程调用
     */
    public static void show(final Context ctx, final String msg) {
        // Toast needs a looper thread, so calls from other threads are posted to a main-looper
        // Handler; ctx is held until the post runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 空值或 "null"
     */
    public static boolean isNone(String str) {
        // Only the exact lowercase text "null" matches, so "NULL" or " null " are not treated as
        // none.
        return isEmpty(str) || "null".equals(str);
    }

    public static boolean isLogin(Context ctx) {
        // Login is inferred only from the stored uid and skey both being non-blank; the server is
        // not consulted.
        return isNotEmpty(LoginUtil.getUid(ctx)) && isNotEmpty(LoginUtil.getSkey(ctx));
    }

    /**
     * 头像地址的随机参数，上传头像后由 rmRandom 更换
     */
    public static String getRandom(Context ctx) {
        // The timestamp is created and stored on first use, so every call returns the same value
        // until rmRandom clears it and the next call makes a new one.
        String random = PrefUtil.getString("random", null, ctx);
        if (isEmpty(random)) {
            random = String.valueOf(System.currentTimeMillis());
            PrefUtil.putString("random", random, ctx);
        }
        return random;
    }

    public static void rmRandom(Context ctx) {
        PrefUtil.remove("random", ctx);
    }

    public static int getVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 0 when the package info cannot be found.
            return 0;
        }
    }

    public static String getVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 检查最新版本，回调在后台线程，无法解析时 version 为 null
     */
    public static void checkVersion(Context ctx, final IVersionCallBack callBack) {
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(String result) {
                // The raw response is parsed by EntityUtil.toVersion before reaching the callback.
                callBack.result(EntityUtil.toVersion(result));
            }

            @Override
            public void error(String msg) {
                // Request errors are forwarded unchanged to the caller's callback.
                callBack.error(msg);
            }
        });
        helper.get(ApiUrl.APP_VERSION);
    }

    /**
     * 每日自动签到领金币，成功或今天已签到时记下今天的日期
     */
    public static void autoSign(final Activity activity) {
        // Without login no request is made and nothing is recorded.
        if (!isLogin(activity)) {
            return;
        }
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                // Handling moves to the UI thread because it writes the day flag and may show a
                // dialog.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ErrUtil.hasError(result)) {
                            // Any error response ends handling; only one whose text contains
                            // "repeat" also marks today as signed.
                            if (result.contains("repeat")) {
                                PrefUtil.putBoolean(DateUtil.getYMD(), true, activity);
                            }
                            return;
                        }
                        try {
                            JSONObject obj = new JSONObject(result);
                            // Only a "SignGold" response marks the day and shows the reward; other
                            // types are ignored, and a malformed body is caught and only logged.
                            if ("SignGold".equals(obj.getString("type"))) {
                                PrefUtil.putBoolean(DateUtil.getYMD(), true, activity);
                                int value = obj.getInt("value");
                                // The dialog is skipped when the activity is finishing, since a
                                // window cannot be shown for it.
                                if (!activity.isFinishing()) {
                                    new GoldsDialog(activity, "签到成功 +" + value + "金币", new GoldsDialog.OnOKListener() {
                                        @Override
                                        public void getDialogValue(String action, GoldsDialog dialog) {
                                            dialog.dismiss();
                                            // Any action other than "view" just closes the dialog.
                                            if ("view".equals(action)) {
                                                activity.startActivity(new Intent(activity, UserGoldActivity.class));
                                            }
                                        }
                                    }).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Network errors are ignored, leaving today unmarked.
            @Override
            public void error(String msg) {
            }
        });
        // Credentials are read from LoginUtil at call time and sent as form parameters.
        helper.post(ApiUrl.CLIENT_USER_SIGNIN, "uid=" + LoginUtil.getUid(activity), "skey=" + LoginUtil.getSkey(activity));
    }

    public static void showUpdate(Activity activity, String title, String desc, VersionDialog.OnOKListener listener) {
        new VersionDialog(activity, title, desc, listener).show();
    }

    public static void installApk(File file, Context context) {
        // apkIntent adds FLAG_ACTIVITY_NEW_TASK, so any Context can start it, not only an
        // Activity.
        context.startActivity(apkIntent(file, context));
    }

    /**
     * 打开安装界面的Intent（经FileProvider共享安装包）
     */
    public static Intent apkIntent(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file must lie under a path configured for the app's FileProvider, otherwise
        // getUriForFile throws IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * 确认后拨打电话（调用方已取得 CALL_PHONE 权限）
     */
    public static void showCall(final Activity activity, final String phone) {
        new ConfirmDialog(activity, "确认拨打电话：" + phone + "？", new ConfirmDialog.OnOKListener() {
            @Override
            public void getDialogValue(String value, ConfirmDialog dialog) {
                dialog.dismiss();
                if ("confirm".equals(value)) {
                    // ACTION_CALL dials at once without another system prompt, so the confirm
                    // dialog is the only confirmation step; any other value just dismisses.
                    activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                }
            }
        }).show();
    }

    /**
     * 选中的复选框的 tag（无 tag 时取文字），以逗号分隔
     */
    public static String getCheckBoxTags(CheckBox[] boxes) {
        StringBuilder sb = new StringBuilder();
        for (CheckBox box : boxes) {
            if (box.isChecked()) {
                // A comma goes only before the second and later entries, e.g. checked tags a and c
                // give "a,c"; none checked gives an empty string.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(tagOf(box));
            }
        }
        return sb.toString();
    }

    public static void setCheckBoxTags(CheckBox[] boxes, String[] tags) {
        List<String> list = Arrays.asList(tags);
        for (CheckBox box : boxes) {
            // Every box is set, checked when its tag or text is in tags and unchecked otherwise;
            // matching is exact, so " c" does not match "c".
            box.setChecked(list.contains(tagOf(box)));
        }
    }

    private static String tagOf(CheckBox box) {
        // A non-null tag wins over the text, converted with toString.
        return box.getTag() != null ? box.getTag().toString() : box.getText().toString();
    }

    public static boolean bitMapToImage(Bitmap bitmap, String path) {
        // A null bitmap returns false without creating any folder or file.
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        // Creates missing parent folders before opening the stream.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // The extension picks the format: ".png" in any case gives PNG, anything else
                // JPEG; the quality 90 has no effect on lossless PNG.
                Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                        ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                return bitmap.compress(format, 90, out);
            } finally {
                // Closing in finally runs even if compress throws; a close failure is caught below
                // and returns false.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 读取图片并缩放到最长边不超过 size
     */
    public static Bitmap getScaleImage(Context ctx, Uri uri, int size) throws IOException {
        ContentResolver cr = ctx.getContentResolver();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The bounds pass fills only outWidth and outHeight; the stream is reopened for the second
        // pass because decode closes the first.
        decode(cr.openInputStream(uri), opts);
        opts.inSampleSize = sampleSize(opts, size);
        opts.inJustDecodeBounds = false;
        // The full decode uses the sample size, then fit scales exactly to size.
        return fit(decode(cr.openInputStream(uri), opts), size);
    }

    public static Bitmap getScaleImage(Context ctx, String path, int size) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Same two-pass decode as the Uri version, reading the file twice; ctx is not used here.
        decode(new FileInputStream(path), opts);
        opts.inSampleSize = sampleSize(opts, size);
        opts.inJustDecodeBounds = false;
        return fit(decode(new FileInputStream(path), opts), size);
    }

    private static Bitmap decode(InputStream in, BitmapFactory.Options opts) throws IOException {
        // openInputStream can return null, which becomes IOException("no image") instead of a
        // NullPointerException.
        if (in == null) {
            throw new IOException("no image");
        }
        try {
            // In the bounds pass decodeStream returns null and only opts is filled.
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    private static int sampleSize(BitmapFactory.Options opts, int size) {
        int sample = 1;
        // Doubles the sample while halving again still leaves the longest side at least size; e.g.
        // 4000 px with size 800: 2000 and 1000 pass, 500 does not, so sample is 4 and the decode
        // is about 1000 px.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap fit(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        // A bitmap already within size is returned as it is.
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max <= size) {
            return bitmap;
        }
        // Integer scaling keeps the aspect ratio with each side at least 1 px, e.g. 1000x600 with
        // size 800 gives 800x480.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * size / max),
                Math.max(1, bitmap.getHeight() * size / max), true);
    }

    public static File getSDDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 该页面是否在最前面
     */
    public static boolean isForeground(Activity activity) {
        // Compares the top task's top activity class name with this activity's class.
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            return activity.getClass().getName().equals(tasks.get(0).topActivity.getClassName());
        }
        // Without task info it falls back to the activity not finishing and the app process being
        // foreground.
        return !activity.isFinishing() && !isBackground(activity);
    }

    /**
     * 应用是否处于后台
     */
    public static boolean isBackground(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds the process named after the package; only IMPORTANCE_FOREGROUND counts as
        // foreground, and a missing list or process counts as background.
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (ctx.getPackageName().equals(info.processName)) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    public static String fmtLevel(int level) {
        // e.g. 3 gives "LV3".
        return "LV" + level;
    }

    /**
     * 超过 length 个字符时截断并加 "..."
     */
    public static String getString(String str, int length) {
        if (str == null) {
            return "";
        }
        // null gives "", and the suffix makes the result up to length + 3 chars, e.g. "abcdef"
        // with 4 gives "abcd..."; a negative length throws.
        return str.length() > length ? str.substring(0, length) + "..." : str;
    }
}
