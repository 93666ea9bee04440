// API stand-in for the app's server: questions to doctors and clubs, answers, doctors, reviews.
package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuestionApi {
    // Store lists: "questions" (_id, cate doctor|cluber, uid asker, nick, age, subject, attach, rid, rname,
    // rmsg, state 1 open / 3 closed / 4 reviewed, ctime, utime), "answers" (_id, qid, uid asker, ucid author,
    // ucate user|doctor|cluber, src = the question's cate, type, content, ctime), "comments" (reviews).
    public static final String QUESTIONS = "questions";
    public static final String ANSWERS = "answers";
    public static final String COMMENTS = "comments";

    public static void register(final ApiServer s) {
        Store st = s.store();
        st.list(QUESTIONS).addAll(st.seedList("question", "questions"));
        st.list(ANSWERS).addAll(st.seedList("question", "answers"));
        st.list(COMMENTS).addAll(st.seedList("question", "comments"));
        for (final String kind : new String[]{"doctor", "cluber", "free"}) {
            s.on("POST", "/client/question/ask/" + kind, new Handler() {
                @Override
                public Reply handle(Request r) throws Exception {
                    return ask(r, kind);
                }
            });
        }
        s.on("POST", "/client/question/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.seg(0));
                String cate = r.param("cate", "doctor");
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject q : r.store.list(QUESTIONS)) {
                    if (uid.equals(q.optString("uid")) && cate.equals(q.optString("cate"))) {
                        mine.add(q);
                    }
                }
                return questionList(Store.page(mine, "utime", Store.cursor(r.param("utime"))));
            }
        });
        s.on("POST", "/client/question/scroll", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                List<JSONObject> shown = new ArrayList<>();
                for (JSONObject q : r.store.list(QUESTIONS)) {
                    if (q.optInt("state") == 4) {
                        shown.add(q);
                    }
                }
                return questionList(Store.page(shown, "utime", 0));
            }
        });
        s.on("GET", "/client/question/info", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.seg(0));
                return Reply.value("Question", own(r.store, uid, r.seg(1)));
            }
        });
        s.on("POST", "/client/question/close", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject q = own(r.store, ApiServer.requireUser(r, r.param("uid")), r.param("qid"));
                if (q.optInt("state") >= 3) {
                    throw new ApiError(1004, "该问题已关闭");
                }
                q.put("state", 3);
                q.put("utime", System.currentTimeMillis());
                return Reply.success();
            }
        });
        s.on("POST", "/client/answer/create", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                JSONObject q = own(r.store, uid, r.param("qid"));
                String content = r.param("content", "").trim();
                if (content.isEmpty()) {
                    throw new ApiError(1002, "消息内容不能为空");
                }
                answer(r.store, q, uid, "user", content);
                return Reply.success();
            }
        });
        s.on("POST", "/client/answer/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                own(r.store, ApiServer.requireUser(r, r.param("uid")), r.param("qid"));
                List<JSONObject> all = answersOf(r.store, r.param("qid"));
                String load = r.param("load", "first");
                long cursor = Store.cursor(r.param("ctime"));
                List<JSONObject> out = new ArrayList<>();
                if ("new".equals(load) && cursor > 0) {
                    for (JSONObject a : all) {
                        if (a.optLong("ctime") > cursor && out.size() < Store.PAGE) {
                            out.add(a);
                        }
                    }
                } else {
                    // first (and old without a cursor): the latest page; old: the page before the cursor.
                    for (int i = all.size() - 1; i >= 0 && out.size() < Store.PAGE; i--) {
                        if (!"old".equals(load) || cursor <= 0 || all.get(i).optLong("ctime") < cursor) {
                            out.add(0, all.get(i));
                        }
                    }
                }
                return answerList(out);
            }
        });
        s.on("POST", "/client/answer/scroll/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject q = r.store.find(QUESTIONS, "_id", r.param("qid"));
                if (q == null || q.optInt("state") != 4) {
                    throw new ApiError(1003, "问题不存在");
                }
                return answerList(answersOf(r.store, q.getString("_id")));
            }
        });
        s.on("GET", "/client/doctor/titles", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                List<String> titles = new ArrayList<>();
                titles.add("全部分类");
                for (JSONObject d : r.store.seedList("question", "doctors")) {
                    if (!titles.contains(d.optString("title"))) {
                        titles.add(d.optString("title"));
                    }
                }
                return Reply.value("TitleList", new JSONArray(titles));
            }
        });
        s.on("POST", "/client/doctor/show", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String name = r.param("name", "").trim();
                String title = r.param("title", "");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject d : r.store.seedList("question", "doctors")) {
                    if (d.optString("name").contains(name) && (title.isEmpty() || title.equals(d.optString("title")))) {
                        found.add(d);
                    }
                }
                return Reply.list("DoctorList", "doctors", found, r.param("ctime"));
            }
        });
        s.on("POST", "/client/cluber/doctor/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject d : r.store.seedList("question", "doctors")) {
                    if (d.optString("cid").equals(r.param("cid"))) {
                        found.add(d);
                    }
                }
                return Reply.list("DoctorList", "doctors", found, r.param("ctime"));
            }
        });
        s.on("POST", "/client/comment/doctor/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject c : r.store.list(COMMENTS)) {
                    if (c.optString("jid").equals(r.param("did"))) {
                        found.add(c);
                    }
                }
                return Reply.ok(new JSONObject().put("type", "CommentList").put("count", found.size())
                        .put("comments", Store.array(Store.page(found, "ctime", Store.cursor(r.param("ctime"))))));
            }
        });
        for (final String type : new String[]{"question", "nurse", "order"}) {
            s.on("POST", "/client/comment/" + type + "/create", new Handler() {
                @Override
                public Reply handle(Request r) throws Exception {
                    return comment(r, type);
                }
            });
        }
    }

    // The doctor's or club's side (not this app): adds the answer of rid (a doctor _id or club cid) to question qid.
    public static JSONObject addAnswer(Store store, String qid, String rid, String text) throws Exception {
        synchronized (store) {
            JSONObject q = store.find(QUESTIONS, "_id", qid);
            if (q == null) {
                throw new ApiError(1003, "问题不存在");
            }
            if (q.optString("rid").isEmpty()) {
                q.put("rid", rid);
                q.put("rname", responderName(store, q.optString("cate"), rid));
            }
            q.put("rmsg", text);
            return answer(store, q, rid, q.optString("cate"), text);
        }
    }

    private static Reply ask(Request r, String kind) throws Exception {
        String uid = ApiServer.requireUser(r, r.param("uid"));
        String subject = r.param("subject", "").trim();
        int age;
        try {
            age = Integer.parseInt(r.param("age", "").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(1002, "请填写年龄");
        }
        if (subject.isEmpty()) {
            throw new ApiError(1002, "请填写问题内容");
        }
        String rid = "free".equals(kind) ? "" : r.param("rid", "");
        String cate = "cluber".equals(kind) ? "cluber" : "doctor";
        String rname = rid.isEmpty() ? "" : responderName(r.store, cate, rid);
        if (!rid.isEmpty() && rname == null) {
            throw new ApiError(1003, "cluber".equals(cate) ? "会所不存在" : "医生不存在");
        }
        long now = System.currentTimeMillis();
        JSONObject u = r.store.user(uid);
        r.store.list(QUESTIONS).add(new JSONObject().put("_id", r.store.newId()).put("cate", cate).put("uid", uid)
                .put("nick", u.optString("nick")).put("age", age).put("subject", subject)
                .put("attach", r.param("attach", "")).put("rid", rid).put("rname", rname).put("rmsg", "")
                .put("state", 1).put("ctime", now).put("utime", now));
        return Reply.success();
    }

    private static Reply comment(Request r, String type) throws Exception {
        String uid = ApiServer.requireUser(r, r.param("uid"));
        int score = ShopApi.parseInt(r.param("score"), 0);
        if (score < 10 || score > 50) {
            throw new ApiError(1002, "请选择评分");
        }
        String content = r.param("content", "").trim();
        if (content.isEmpty()) {
            throw new ApiError(1002, "请填写评价内容");
        }
        if ("question".equals(type)) {
            JSONObject q = own(r.store, uid, r.param("zid"));
            if (q.optInt("state") == 4) {
                throw new ApiError(1004, "该问题已评价");
            }
            if (q.optInt("state") != 3) {
                throw new ApiError(1004, "问题关闭后才能评价");
            }
            q.put("state", 4);
        } else if ("order".equals(type)) {
            // Only a received order awaiting its review (state 5); reviewed it is done (state 6).
            JSONObject o = ShopApi.order(r.store, uid, r.param("zid"));
            if (o.optInt("state") != 5) {
                throw new ApiError(1004, o.optInt("state") == 6 ? "该订单已评价" : "确认收货后才能评价");
            }
            o.put("state", 6);
        }
        JSONObject c = new JSONObject().put("_id", r.store.newId()).put("type", type).put("uid", uid)
                .put("score", score).put("content", content).put("ctime", System.currentTimeMillis());
        for (String k : new String[]{"zid", "title", "jid", "jtype", "jname", "nick", "images", "other"}) {
            c.put(k, r.param(k, ""));
        }
        if ("nurse".equals(type)) {
            c.put("jtype", "nurse");
        }
        r.store.list(COMMENTS).add(c);
        return Reply.success();
    }

    private static JSONObject answer(Store store, JSONObject q, String ucid, String ucate, String content) throws Exception {
        if (q.optInt("state") >= 3) {
            throw new ApiError(1004, "该问题已关闭，不能再回复");
        }
        List<JSONObject> all = store.list(ANSWERS);
        long ctime = System.currentTimeMillis();
        for (JSONObject a : all) {
            ctime = Math.max(ctime, a.optLong("ctime") + 1);
        }
        JSONObject a = new JSONObject().put("_id", store.newId()).put("qid", q.getString("_id"))
                .put("uid", q.optString("uid")).put("ucid", ucid).put("ucate", ucate).put("src", q.optString("cate"))
                .put("type", "text").put("content", content).put("ctime", ctime);
        all.add(a);
        q.put("utime", ctime);
        return a;
    }

    private static String responderName(Store store, String cate, String rid) {
        JSONObject d = Store.find(store.seedList("question", "doctors"), "cluber".equals(cate) ? "cid" : "_id", rid);
        return d == null ? null : d.optString("cluber".equals(cate) ? "cname" : "name");
    }

    private static JSONObject own(Store store, String uid, String qid) {
        JSONObject q = store.find(QUESTIONS, "_id", qid);
        if (q == null || !uid.equals(q.optString("uid"))) {
            throw new ApiError(1003, "问题不存在");
        }
        return q;
    }

    private static List<JSONObject> answersOf(Store store, String qid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : store.list(ANSWERS)) {
            if (a.optString("qid").equals(qid)) {
                out.add(a);
            }
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong("ctime"), b.optLong("ctime"));
            }
        });
        return out;
    }

    private static Reply questionList(List<JSONObject> items) throws Exception {
        return Reply.ok(new JSONObject().put("type", "QuestionList").put("questions", Store.array(items)));
    }

    private static Reply answerList(List<JSONObject> items) throws Exception {
        return Reply.ok(new JSONObject().put("type", "AnswerList").put("answers", Store.array(items)));
    }
}
