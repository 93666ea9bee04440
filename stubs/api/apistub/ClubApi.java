// API stand-in for the app's server: clubs, club actives, Rose Woman sign-ups, nurse applications, appointments, complaints, my comments.
package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ClubApi {
    static final String AREA = "club";
    static final String[] CLUBER_FIELDS = {"_id", "name", "images", "star", "tags", "phone", "brief", "prov", "city",
            "area", "addr", "ask", "ctime"};

    public static void register(final ApiServer s) {
        s.on("GET", "/client/user/cluber/info", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject c = cluber(r.store, r.store.user(ApiServer.requireUser(r, r.seg(0))).optString("cid"));
                return Reply.value("Cluber", c == null ? new JSONObject() : pick(c, CLUBER_FIELDS));
            }
        });
        s.on("GET", "/client/cluber/default", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject c = cluber(r.store, r.store.user(ApiServer.requireUser(r, r.seg(0))).optString("cid"));
                if (c == null) {
                    throw new ApiError(1003, "您还没有选择会所");
                }
                return Reply.value("Cluber", new JSONObject().put("cid", c.getString("_id")).put("cname", c.getString("name")));
            }
        });
        s.on("GET", "/client/cluber/city/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONArray a = new JSONArray().put("全部");
                List<String> seen = new ArrayList<>();
                for (JSONObject c : r.store.seedList(AREA, "clubers")) {
                    if (!seen.contains(c.optString("city"))) {
                        seen.add(c.optString("city"));
                        a.put(c.optString("city"));
                    }
                }
                return Reply.value("CityList", a);
            }
        });
        s.on("POST", "/client/cluber/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                ApiServer.requireUser(r, r.param("uid"));
                String name = r.param("name", "").trim();
                String city = r.param("city", "all");
                List<JSONObject> hit = new ArrayList<>();
                for (JSONObject c : r.store.seedList(AREA, "clubers")) {
                    if (c.optString("name").contains(name) && ("all".equals(city) || city.equals(c.optString("city")))) {
                        hit.add(pick(c, CLUBER_FIELDS));
                    }
                }
                return Reply.list("CluberList", "clubers", hit, r.param("ctime"));
            }
        });
        s.on("POST", "/client/user/cluber/set", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject u = r.store.user(ApiServer.requireUser(r, r.param("uid")));
                JSONObject c = cluber(r.store, r.param("cid"));
                if (c == null) {
                    throw new ApiError(1003, "会所不存在");
                }
                u.put("cid", c.getString("_id")).put("cname", c.getString("name"));
                return Reply.success();
            }
        });
        s.on("POST", "/client/active/cluber/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                ApiServer.requireUser(r, r.param("uid"));
                List<JSONObject> hit = new ArrayList<>();
                for (JSONObject a : r.store.seedList(AREA, "actives")) {
                    if (a.optString("cid").equals(r.param("cid"))) {
                        JSONObject o = new JSONObject(a.toString());
                        o.remove("content");
                        hit.add(o);
                    }
                }
                return Reply.list("ActiveList", "actives", hit, null);
            }
        });
        s.on("GET", "/client/active/info", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                ApiServer.requireUser(r, r.seg(0));
                JSONObject a = Store.find(r.store.seedList(AREA, "actives"), "_id", r.seg(1));
                if (a == null) {
                    throw new ApiError(1003, "活动不存在");
                }
                return Reply.value("Active", a);
            }
        });
        s.on("POST", "/client/rosesign/create", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                need(r, "name", "请输入姓名");
                number(r, "age", "请输入年龄");
                mobile(r, "phone");
                r.store.list("club.rosesigns").add(record(r, uid, "name", "age", "phone", "cid", "cname"));
                return Reply.success();
            }
        });
        s.on("POST", "/client/user/nurse/join", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                need(r, "name", "请输入姓名");
                number(r, "age", "请输入年龄");
                number(r, "year", "请输入从业年限");
                mobile(r, "mobile");
                if (!"护士".equals(r.param("type")) && !"月嫂".equals(r.param("type"))) {
                    throw new ApiError(1002, "请选择类型");
                }
                if (!"0".equals(r.param("sex")) && !"1".equals(r.param("sex"))) {
                    throw new ApiError(1002, "请选择性别");
                }
                JSONObject o = record(r, uid, "name", "type", "mobile").put("state", 0)
                        .put("sex", Integer.parseInt(r.param("sex"))).put("age", Integer.parseInt(r.param("age")))
                        .put("year", Integer.parseInt(r.param("year")));
                r.store.list("club.nursejoins").add(o);
                return Reply.success();
            }
        });
        s.on("POST", "/client/nurse/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                ApiServer.requireUser(r, r.seg(0));
                return Reply.list("NurseList", "nurses", r.store.seedList(AREA, "nurses"), r.param("ctime"));
            }
        });
        s.on("POST", "/client/appoint/nurse/create", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                if (cluber(r.store, r.param("cid")) == null) {
                    throw new ApiError(1003, "请先选择会所");
                }
                need(r, "stime", "请选择开始时间");
                need(r, "etime", "请选择结束时间");
                need(r, "uname", "请输入联系人姓名");
                mobile(r, "uphone");
                JSONObject o = record(r, uid, "nick", "stime", "etime", "level", "adept", "age", "uname", "nplace",
                        "uphone", "uplace", "cid", "cname");
                o.put("days", ShopApi.parseInt(r.param("days"), 0)).put("babys", ShopApi.parseInt(r.param("babys"), 0))
                        .put("phone", r.store.user(uid).optString("user")).put("nid", "").put("name", "")
                        .put("state", 0);
                r.store.list("club.appoints").add(o);
                return Reply.success();
            }
        });
        s.on("POST", "/client/appoint/nurse/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                return Reply.list("AppointList", "appoints", Store.mine(r.store.list("club.appoints"), uid), r.param("ctime"));
            }
        });
        s.on("POST", "/client/appoint/nurse/count", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject u = r.store.user(ApiServer.requireUser(r, r.param("uid")));
                JSONObject c = cluber(r.store, u.optString("cid"));
                return Reply.ok(new JSONObject().put("type", "Count")
                        .put("value", Store.mine(r.store.list("club.appoints"), u.getString("_id")).size())
                        .put("cid", c == null ? "" : c.getString("_id")).put("cname", c == null ? "" : c.getString("name")));
            }
        });
        s.on("POST", "/client/nurse/complain/create", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                JSONObject a = r.store.find("club.appoints", "_id", r.param("aid"));
                if (a == null || !uid.equals(a.optString("uid")) || a.optString("nid").isEmpty()) {
                    throw new ApiError(1003, "预约不存在或尚未分配护理师");
                }
                if (r.param("content", "").length() < 2) {
                    throw new ApiError(1002, "投诉内容至少2个字符");
                }
                JSONObject o = record(r, uid, "aid", "nick", "phone", "name", "content", "images", "cname");
                o.put("nid", a.getString("nid")).put("cid", a.getString("cid"));
                r.store.list("club.complains").add(o);
                return Reply.success();
            }
        });
        s.on("POST", "/client/nurse/complain/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                return Reply.list("ComplainList", "complains", Store.mine(r.store.list("club.complains"), uid), r.param("ctime"));
            }
        });
        s.on("POST", "/client/comment/self/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                return Reply.list("CommentList", "comments", Store.mine(ShopApi.comments(r.store), uid), r.param("ctime"));
            }
        });
        s.on("GET", "/static/nurse", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String page = r.seg(0) == null ? "" : r.seg(0).replace(".html", "");
                String html = r.store.seedFile(AREA).getJSONObject("nursePages").optString(page, null);
                return html == null ? Reply.text(404, "no page " + r.path) : Reply.html(html);
            }
        });
    }

    static JSONObject cluber(Store store, String cid) {
        return Store.find(store.seedList(AREA, "clubers"), "_id", cid);
    }

    static JSONObject pick(JSONObject src, String[] fields) throws Exception {
        JSONObject o = new JSONObject();
        for (String f : fields) {
            if (src.has(f)) {
                o.put(f, src.get(f));
            }
        }
        return o;
    }

    static JSONObject record(Request r, String uid, String... fields) throws Exception {
        JSONObject o = new JSONObject().put("_id", r.store.newId()).put("uid", uid).put("ctime", System.currentTimeMillis());
        for (String f : fields) {
            o.put(f, r.param(f, ""));
        }
        return o;
    }

    static void need(Request r, String name, String message) {
        if (r.param(name, "").trim().isEmpty()) {
            throw new ApiError(1002, message);
        }
    }

    static void number(Request r, String name, String message) {
        if (!r.param(name, "").matches("\\d{1,3}")) {
            throw new ApiError(1002, message);
        }
    }

    static void mobile(Request r, String name) {
        if (!r.param(name, "").matches("1\\d{10}")) {
            throw new ApiError(1002, "请输入正确的手机号");
        }
    }
}
