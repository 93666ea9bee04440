package com.eltevik.club.client;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;


import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** Helpers shared by the tools job and rule tests. */
public abstract class ToolsTestBase extends ApiTestBase {


    static void waitRows(final Activity a, final int id, final int n) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter(a, id).getCount() == n;
            }
        });
    }

    static View row(Activity a, int id, int i) {
        return adapter(a, id).getView(i, null, (ViewGroup) a.findViewById(id));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void waitText(final Activity a, final int id, final String want) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return want.equals(text(a, id));
            }
        });
    }

    static String ymd(LocalDate d) {
        return d.toString();
    }

    static long millis(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String cn(String pattern, LocalDate d) {
        return new SimpleDateFormat(pattern, java.util.Locale.CHINA).format(new Date(millis(d)));
    }

    void setUser(String type, LocalDate date) throws Exception {
        api.store().user(uid).put("type", type).put("date", ymd(date));
    }

    String remind(String mid) {
        for (JSONObject o : api.store().list("tools.reminds")) {
            if (uid.equals(o.optString("uid")) && mid.equals(o.optString("mid"))) {
                return o.optString("remind");
            }
        }
        return null;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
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

    static void collectPickers(View root, List<NumberPicker> out) {
        if (root instanceof NumberPicker) {
            out.add((NumberPicker) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collectPickers(((ViewGroup) root).getChildAt(i), out);
            }
        }
    }

    /** Sets the year/month/day wheels of the shown date picker and presses its confirm button. */
    static void pickDate(LocalDate d) {
        View root = latestDialog().getWindow().getDecorView();
        List<NumberPicker> pickers = new java.util.ArrayList<>();
        collectPickers(root, pickers);
        pickers.get(0).setValue(d.getYear());
        pickers.get(1).setValue(d.getMonthValue());
        pickers.get(2).setValue(d.getDayOfMonth());
        findText(root, "确定").performClick();
    }

    static void fillProfile(Activity a, String name) {
        type(a, R.id.edt_name, name);
        type(a, R.id.edt_age, "28");
        type(a, R.id.edt_mobile, "13800000001");
        type(a, R.id.edt_address, "杭州市西湖区");
        type(a, R.id.edt_height, "162");
        type(a, R.id.edt_weight, "55");
        type(a, R.id.edt_blood_high, "118");
        type(a, R.id.edt_blood_low, "76");
        type(a, R.id.edt_heart, "72");
        type(a, R.id.edt_sleep_time, "22:30");
        type(a, R.id.edt_sleep_total, "8小时");
        click(a, R.id.cb_qingdan);
        click(a, R.id.cb_suan);
        click(a, R.id.cb_zaoshuizaoqi);
        click(a, R.id.cb_wu);
        click(a, R.id.cb_wuyichuanbing);
        type(a, R.id.edt_guomin, "青霉素");
    }

    static File photo(Activity a) throws Exception {
        File f = new File(a.getCacheDir(), "pick.png");
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(f);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }
}
