// API stand-in for the app's server: pregnancy/baby days, check schedule and reminders, vaccines, constitution test, health profile, diaries.
package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

public class ToolsApi {
    static final String AREA = "tools";
    static final int GESTATE_DAYS = 280;
    static final int BREED_DAYS = 365;
    static final String[] PROFILE_FIELDS = {"name", "type", "bsex", "date", "addr", "mobile", "blood", "diet", "sleep",
            "sletime", "slesum", "illness", "heredity", "tizhi", "yuezi", "guomin"};
    static final String[] PROFILE_INTS = {"sex", "age", "height", "weight", "heart"};

    public static void register(final ApiServer s) {
        s.on("POST", "/client/user/unborn/set", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                LocalDate due = date(r.param("date"));
                long ahead = due == null ? -1 : ChronoUnit.DAYS.between(today(), due);
                if (ahead < 0 || ahead >= GESTATE_DAYS) {
                    throw new ApiError(1002, "请选择正确的预产期");
                }
                r.store.user(uid).put("type", "unborn").put("date", r.param("date"));
                return Reply.success();
            }
        });
        s.on("GET", "/client/gestate/today", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                return gestate(r.store, gestateDay(r.store.user(ApiServer.requireUser(r, r.seg(0)))));
            }
        });
        s.on("GET", "/client/gestate/info", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                return gestate(r.store, day(r.seg(0), GESTATE_DAYS));
            }
        });
        s.on("GET", "/client/mumcare/next/check", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.seg(0));
                JSONArray next = new JSONArray();
                for (JSONObject c : checks(r.store, uid)) {
                    if ("false".equals(c.getString("expire"))) {
                        next.put(c);
                        break;
                    }
                }
                return Reply.ok(new JSONObject().put("type", "NextCheck").put("now", millis(today())).put("next", next));
            }
        });
        s.on("GET", "/client/mumcare/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.seg(0));
                long cursor = Store.cursor(r.seg(1));
                JSONArray page = new JSONArray();
                for (JSONObject c : checks(r.store, uid)) {
                    if (c.getLong("ctime") > cursor && page.length() < Store.PAGE) {
                        page.put(c);
                    }
                }
                return Reply.ok(new JSONObject().put("type", "MumcareList").put("mumcares", page));
            }
        });
        s.on("POST", "/client/mumcare/remind", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                String remind = r.param("remind");
                if (!"on".equals(remind) && !"off".equals(remind)) {
                    throw new ApiError(1002, "参数错误");
                }
                JSONObject check = Store.find(checks(r.store, uid), "_id", r.param("mid"));
                if (check == null) {
                    throw new ApiError(1003, "产检不存在");
                }
                if ("true".equals(check.getString("expire"))) {
                    throw new ApiError(1004, "该产检已过期");
                }
                JSONObject old = remindOf(r.store, uid, check.getString("_id"));
                if (old == null) {
                    r.store.list("tools.reminds").add(new JSONObject().put("uid", uid).put("mid", check.getString("_id"))
                            .put("remind", remind));
                } else {
                    old.put("remind", remind);
                }
                return Reply.success();
            }
        });
        s.on("GET", "/static/mumcare", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String name = r.seg(0) == null ? "" : r.seg(0).replace(".html", "");
                JSONObject c = Store.find(r.store.seedList(AREA, "mumcares"), "times", name);
                if (c == null) {
                    return Reply.text(404, "no page");
                }
                return Reply.html("<html><body><h3>第" + name + "次产检（怀孕" + c.getInt("week") + "周）</h3><p>"
                        + c.getString("point") + "</p></body></html>");
            }
        });
        s.on("GET", "/client/breed/today", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject u = r.store.user(ApiServer.requireUser(r, r.seg(0)));
                LocalDate birth = birth(u);
                long day = ChronoUnit.DAYS.between(birth, today()) + 1;
                return breed(r.store, birth, (int) Math.max(1, Math.min(BREED_DAYS, day)));
            }
        });
        s.on("GET", "/client/breed/days", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject u = r.store.user(ApiServer.requireUser(r, r.seg(1)));
                return breed(r.store, birth(u), day(r.seg(0), BREED_DAYS));
            }
        });
        s.on("GET", "/client/vaccine/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                return Reply.ok(new JSONObject().put("type", "VaccineList")
                        .put("vaccines", Store.array(r.store.seedList(AREA, "vaccines"))));
            }
        });
        s.on("GET", "/client/vaccine/info", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject v = Store.find(r.store.seedList(AREA, "vaccines"), "_id", r.seg(0));
                if (v == null) {
                    throw new ApiError(1003, "疫苗不存在");
                }
                return Reply.value("Vaccine", v);
            }
        });
        s.on("POST", "/client/tizhiti/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                ApiServer.requireUser(r, r.param("uid"));
                JSONArray items = r.store.seed(AREA, "tizhiItems");
                JSONArray out = new JSONArray();
                for (JSONObject t : r.store.seedList(AREA, "tizhitis")) {
                    out.put(new JSONObject(t.toString()).put("items", items));
                }
                return Reply.ok(new JSONObject().put("type", "TizhitiList").put("tizhitis", out));
            }
        });
        s.on("POST", "/client/tizhiti/submit", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                String tizhi = score(r.store, r.param("kvs", ""));
                r.store.user(uid).put("tizhi", tizhi);
                return Reply.value("Tizhi", tizhi);
            }
        });
        s.on("GET", "/client/user/profile", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject p = r.store.find("tools.profiles", "uid", ApiServer.requireUser(r, r.seg(0)));
                return p == null ? Reply.ok(new JSONObject().put("type", "None")) : Reply.value("Profile", p);
            }
        });
        s.on("POST", "/client/user/profile/create", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                if (r.store.find("tools.profiles", "uid", uid) != null) {
                    throw new ApiError(1004, "档案已存在");
                }
                JSONObject p = new JSONObject().put("_id", r.store.newId()).put("uid", uid).put("ctime", System.currentTimeMillis());
                r.store.list("tools.profiles").add(fillProfile(r, p));
                return Reply.success();
            }
        });
        s.on("POST", "/client/user/profile/update", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                JSONObject p = r.store.find("tools.profiles", "uid", uid);
                if (p == null || !p.getString("_id").equals(r.param("id"))) {
                    throw new ApiError(1003, "档案不存在");
                }
                fillProfile(r, p);
                return Reply.success();
            }
        });
        s.on("POST", "/client/diary/create", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                // Each entry a test puts in tools.diaryOutages makes one save fail, as a server briefly down.
                List<JSONObject> outages = r.store.list("tools.diaryOutages");
                if (!outages.isEmpty()) {
                    outages.remove(0);
                    return Reply.text(503, "unavailable");
                }
                String remark = r.param("remark", "").trim();
                if (remark.isEmpty()) {
                    throw new ApiError(1002, "日记内容不能为空");
                }
                List<JSONObject> diaries = r.store.list("tools.diaries");
                long ctime = System.currentTimeMillis();
                for (JSONObject d : diaries) {
                    ctime = Math.max(ctime, d.getLong("ctime") + 1);
                }
                diaries.add(new JSONObject().put("_id", r.store.newId()).put("uid", uid)
                        .put("images", r.param("images", "")).put("remark", remark).put("ctime", ctime));
                return Reply.success();
            }
        });
        s.on("POST", "/client/diary/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                return Reply.list("DiaryList", "diarys", Store.mine(r.store.list("tools.diaries"), uid), r.param("ctime"));
            }
        });
    }

    static LocalDate today() {
        return LocalDate.now();
    }

    static long millis(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static LocalDate date(String s) {
        try {
            return s == null ? null : LocalDate.parse(s);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static int day(String s, int max) {
        int d = (int) Store.cursor(s);
        if (d < 1 || d > max) {
            throw new ApiError(1002, "天数不正确");
        }
        return d;
    }

    // The due date the user set; none (or the baby already born): 2067.
    static LocalDate due(JSONObject u) {
        LocalDate due = date(u.optString("date"));
        if (!"unborn".equals(u.optString("type")) || due == null) {
            throw new ApiError(2067, "请先设置预产期");
        }
        return due;
    }

    static LocalDate birth(JSONObject u) {
        LocalDate birth = date(u.optString("date"));
        if (!"born".equals(u.optString("type")) || birth == null) {
            throw new ApiError(2067, "请先设置宝宝生日");
        }
        return birth;
    }

    // Day of pregnancy (1-280): the due date is day 280.
    static int gestateDay(JSONObject u) {
        long left = ChronoUnit.DAYS.between(today(), due(u));
        return (int) Math.max(1, Math.min(GESTATE_DAYS, GESTATE_DAYS - left));
    }

    // The seed record that covers the day (the last one whose "from" is not after it).
    static JSONObject stage(Store store, String key, int day) {
        JSONObject hit = null;
        for (JSONObject o : store.seedList(AREA, key)) {
            if (o.optInt("from") <= day && (hit == null || o.optInt("from") > hit.optInt("from"))) {
                hit = o;
            }
        }
        return hit;
    }

    static Reply gestate(Store store, int day) throws Exception {
        JSONObject g = stage(store, "gestates", day);
        JSONObject v = new JSONObject().put("_id", g.getString("_id") + "-" + day).put("week", day / 7).put("day", day % 7)
                .put("hip", g.getInt("hip")).put("weight", g.getInt("weight")).put("baby", g.getString("baby"))
                .put("mother", g.getString("mother")).put("days", day);
        return Reply.ok(new JSONObject().put("type", "Gestate").put("value", v).put("now", millis(today())));
    }

    // The baby's day (1-365); now = that day's date, birth = days from it to the first birthday.
    static Reply breed(Store store, LocalDate birth, int day) throws Exception {
        JSONObject b = stage(store, "breeds", day);
        LocalDate date = birth.plusDays(day - 1);
        JSONObject v = new JSONObject().put("_id", b.getString("_id") + "-" + day).put("height", b.getString("height"))
                .put("weight", b.getString("weight")).put("baby", b.getString("baby")).put("mother", b.getString("mother"))
                .put("knowledge", b.getString("knowledge")).put("days", day);
        return Reply.ok(new JSONObject().put("type", "Breed").put("value", v)
                .put("birth", ChronoUnit.DAYS.between(date, birth.plusYears(1))).put("now", millis(date)));
    }

    static JSONObject remindOf(Store store, String uid, String mid) {
        for (JSONObject o : store.list("tools.reminds")) {
            if (uid.equals(o.optString("uid")) && mid.equals(o.optString("mid"))) {
                return o;
            }
        }
        return null;
    }

    // The user's check schedule: each check's date is the start of pregnancy plus its week.
    static List<JSONObject> checks(Store store, String uid) throws Exception {
        LocalDate start = due(store.user(uid)).minusDays(GESTATE_DAYS);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : store.seedList(AREA, "mumcares")) {
            LocalDate at = start.plusWeeks(c.getInt("week"));
            JSONObject remind = remindOf(store, uid, c.getString("_id"));
            out.add(new JSONObject().put("_id", c.getString("_id")).put("uid", uid).put("times", c.getInt("times"))
                    .put("week", c.getInt("week")).put("point", c.getString("point"))
                    .put("remind", remind == null ? "off" : remind.getString("remind"))
                    .put("expire", String.valueOf(at.isBefore(today()))).put("rtime", millis(at))
                    .put("ctime", c.getLong("ctime")));
        }
        return out;
    }

    // kvs "no:answer:tizhi,...": each type scores (sum - n) / 4n * 100 over its questions (answers 1-5);
    // the highest of the eight leaning types wins when it reaches 40, else the balanced type (index 9).
    static String score(Store store, String kvs) {
        List<JSONObject> questions = store.seedList(AREA, "tizhitis");
        int[] sum = new int[10];
        int[] n = new int[10];
        int answered = 0;
        for (String kv : kvs.split(",")) {
            String[] p = kv.split(":");
            if (p.length != 3 || Store.find(questions, "no", p[0]) == null) {
                continue;
            }
            int answer = (int) Store.cursor(p[1]);
            int type = Store.find(questions, "no", p[0]).optInt("tizhi");
            if (answer < 1 || answer > 5 || type < 1 || type > 9) {
                throw new ApiError(1002, "请完成所有题目");
            }
            sum[type] += answer;
            n[type]++;
            answered++;
        }
        if (answered < questions.size()) {
            throw new ApiError(1002, "请完成所有题目");
        }
        int best = 9;
        double bestScore = 40;
        for (int t = 1; t <= 8; t++) {
            double sc = n[t] == 0 ? 0 : (sum[t] - n[t]) * 100.0 / (4 * n[t]);
            if (sc >= bestScore && (best == 9 || sc > bestScore)) {
                best = t;
                bestScore = sc;
            }
        }
        return store.seed(AREA, "tizhiTypes").optString(best);
    }

    // Checks the form first, so a refused update leaves the stored profile as it was.
    static JSONObject fillProfile(Request r, JSONObject p) throws Exception {
        int[] ints = new int[PROFILE_INTS.length];
        try {
            for (int i = 0; i < ints.length; i++) {
                ints[i] = Integer.parseInt(r.param(PROFILE_INTS[i], "").trim());
            }
        } catch (NumberFormatException e) {
            throw new ApiError(1002, "参数错误");
        }
        if (!r.param("blood", "").contains(":") || r.param("name", "").isEmpty()) {
            throw new ApiError(1002, "参数错误");
        }
        for (int i = 0; i < ints.length; i++) {
            p.put(PROFILE_INTS[i], ints[i]);
        }
        for (String f : PROFILE_FIELDS) {
            p.put(f, r.param(f, ""));
        }
        return p;
    }
}
