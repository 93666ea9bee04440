// API stand-in for the app's server: start and home endpoints (ads, stage check, version, sign-in, share reward, feedback, shop visits).
package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HomeApi {
    static final long DAY = 24L * 3600 * 1000;
    static final int PREGNANCY_DAYS = 280;

    public static void register(final ApiServer s) {
        s.store().setApk(("天人孕育安装包 " + newest(s.store()).optString("vno")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        s.on("GET", "/client/adver/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                List<JSONObject> hit = new ArrayList<>();
                for (JSONObject a : advers(r.store)) {
                    if (a.optString("position").equals(r.seg(0))) {
                        hit.add(new JSONObject().put("_id", a.get("_id")).put("title", a.get("title"))
                                .put("image", a.get("image")).put("ctime", a.getLong("ctime")));
                    }
                }
                return Reply.ok(new JSONObject().put("type", "AdverList")
                        .put("advers", Store.array(Store.page(hit, "ctime", 0, hit.size()))));
            }
        });
        s.on("GET", "/client/adver/info", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject a = Store.find(advers(r.store), "_id", r.seg(0));
                if (a == null) {
                    throw new ApiError(1003, "广告不存在");
                }
                return Reply.value("Adver", a);
            }
        });
        s.on("GET", "/client/user/baby/check", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject u = r.store.user(ApiServer.requireUser(r, r.seg(0)));
                return bornCheck(u.optString("type"), u.optString("date"), today());
            }
        });
        s.on("GET", "/client/version/check", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                return Reply.value("Version", newest(r.store));
            }
        });
        s.on("POST", "/client/user/signin", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(today().getTime());
                for (JSONObject o : r.store.list("home.signins")) {
                    if (uid.equals(o.optString("uid")) && day.equals(o.optString("day"))) {
                        throw new ApiError(1004, "repeat: 今天已经签到过了");
                    }
                }
                r.store.list("home.signins").add(new JSONObject().put("uid", uid).put("day", day));
                int golds = r.store.seedFile("home").getJSONObject("golds").getInt("signin");
                reward(r.store, uid, "每日签到", "signin", golds);
                return Reply.ok(new JSONObject().put("type", "SignGold").put("value", golds));
            }
        });
        s.on("POST", "/client/user/share/callback", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                String share = r.param("share", "");
                JSONArray shares = r.store.seedFile("home").getJSONArray("shares");
                boolean known = false;
                for (int i = 0; i < shares.length(); i++) {
                    known |= shares.getString(i).equals(share);
                }
                if (!known) {
                    throw new ApiError(1002, "未知的分享平台");
                }
                for (JSONObject o : r.store.list("home.shares")) {
                    if (uid.equals(o.optString("uid")) && share.equals(o.optString("share"))) {
                        throw new ApiError(1004, "repeat: 该平台的分享奖励已领取");
                    }
                }
                r.store.list("home.shares").add(new JSONObject().put("uid", uid).put("share", share)
                        .put("ctime", System.currentTimeMillis()));
                int golds = r.store.seedFile("home").getJSONObject("golds").getInt("share");
                reward(r.store, uid, "分享到" + share, "share", golds);
                return Reply.ok(new JSONObject().put("type", "ShareGold").put("value", golds));
            }
        });
        s.on("POST", "/client/user/suggest", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                String contact = r.param("contact", "").trim();
                String content = r.param("content", "").trim();
                if (contact.isEmpty() || content.isEmpty()) {
                    throw new ApiError(1002, "请填写联系方式和反馈内容");
                }
                r.store.list("home.suggests").add(new JSONObject().put("_id", r.store.newId()).put("uid", uid)
                        .put("contact", contact).put("content", content).put("ctime", System.currentTimeMillis()));
                return Reply.success();
            }
        });
        s.on("POST", "/client/user/visitor/create", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                JSONObject v = new JSONObject().put("_id", r.store.newId()).put("uid", uid);
                for (String k : new String[]{"uname", "cid", "cname", "mobile", "date"}) {
                    String value = r.param(k, "").trim();
                    if (value.isEmpty() || "null".equals(value)) {
                        throw new ApiError(1002, "预约信息不完整");
                    }
                    v.put(k, value);
                }
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                fmt.setLenient(false);
                try {
                    if (fmt.parse(v.getString("date")).getTime() < System.currentTimeMillis()) {
                        throw new ApiError(1004, "预约时间必须大于当前时间");
                    }
                } catch (ParseException e) {
                    throw new ApiError(1002, "预约时间格式不正确");
                }
                r.store.list("home.visitors").add(v.put("ctime", System.currentTimeMillis()));
                return Reply.success();
            }
        });
        s.page("/static/tools", "home", "tools_html");
    }

    static List<JSONObject> advers(Store st) {
        return st.seedList("home", "advers");
    }

    // The version with the highest vcode in the collection "home.versions" (seeded; tests may add).
    static JSONObject newest(Store st) {
        JSONObject best = null;
        for (JSONObject v : st.seedList("home", "versions")) {
            if (best == null || v.optInt("vcode") > best.optInt("vcode")) {
                best = v;
            }
        }
        return best == null ? new JSONObject() : best;
    }

    // value 1: pregnant (days = day of pregnancy from the due date); 2: due date passed, birthday not set;
    // 3: born (days = days since birth, from 1). No date yet counts as the first day of pregnancy.
    static Reply bornCheck(String type, String date, Calendar today) throws Exception {
        long now = today.getTimeInMillis();
        Long at = null;
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            fmt.setLenient(false);
            at = fmt.parse(date).getTime();
        } catch (ParseException e) {
            at = null;
        }
        int value;
        int days;
        String text;
        if ("born".equals(type) && at != null) {
            days = (int) Math.max(1, (now - at) / DAY + 1);
            value = 3;
            text = "宝宝出生第" + days + "天";
        } else if (at == null) {
            value = 1;
            days = 1;
            text = "请完善个人信息，设置预产期";
        } else if (at < now) {
            value = 2;
            days = PREGNANCY_DAYS;
            text = "预产期已过，点击设置宝宝生日";
        } else {
            int left = (int) ((at - now) / DAY);
            days = Math.max(1, PREGNANCY_DAYS - left);
            value = 1;
            text = "怀孕第" + ((days - 1) / 7 + 1) + "周，距离预产期还有" + left + "天";
        }
        return Reply.ok(new JSONObject().put("type", "BornCheck").put("value", value).put("text", text).put("days", days));
    }

    static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    // Adds golds to the user and writes the gold history entry.
    static void reward(Store st, String uid, String title, String cate, int golds) throws Exception {
        JSONObject u = st.user(uid);
        u.put("golds", u.optInt("golds") + golds);
        GoldApi.goldlog(st, uid, "", cate, title, golds);
    }
}
