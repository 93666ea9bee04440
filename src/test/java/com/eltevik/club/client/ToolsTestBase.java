/*
 * Date and data helpers for tools tests: dates are formatted the way the server and screens write
 * them, and user and reminder records are set or read directly in api.store() without going
 * through the app.
 */
package com.eltevik.club.client;

import android.app.Activity;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/** Helpers shared by the tools job and rule tests. */
public abstract class ToolsTestBase extends ApiTestBase {

    static String ymd(LocalDate d) {
        // ISO yyyy-MM-dd, the format that user records and date fields hold.
        return d.toString();
    }

    static long millis(LocalDate d) {
        // Local midnight in the JVM's default zone, so formatting the result gives back the same
        // calendar day.
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String cn(String pattern, LocalDate d) {
        // Locale.CHINA makes pattern parts such as EEEE come out as Chinese weekday names.
        return new SimpleDateFormat(pattern, java.util.Locale.CHINA).format(new Date(millis(d)));
    }

    void setUser(String type, LocalDate date) throws Exception {
        // Writes into the signed-in user's record, uid, so later screens read it as though the
        // server had saved it.
        api.store().user(uid).put("type", type).put("date", ymd(date));
    }

    String remind(String mid) {
        for (JSONObject o : api.store().list("tools.reminds")) {
            // Returns the remind value of the first row matching both this user and the check id,
            // or null when no row matches.
            if (uid.equals(o.optString("uid")) && mid.equals(o.optString("mid"))) {
                return o.optString("remind");
            }
        }
        return null;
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
}
