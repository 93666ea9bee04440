// API stand-in for the app's server: the message check that hands each new doctor or club answer to its asker once.
package apistub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PushApi {
    // Store list "push.delivered" (_id of an answer already delivered as a message).
    public static final String DELIVERED = "push.delivered";

    public static void register(ApiServer s) throws Exception {
        Store st = s.store();
        // Seeded answers are history, not news.
        for (JSONObject a : st.seedList("question", "answers")) {
            st.list(DELIVERED).add(new JSONObject().put("_id", a.optString("_id")));
        }
        s.on("GET", "/message/user/check", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.seg(0));
                List<String> qids = new ArrayList<>();
                List<String> srcs = new ArrayList<>();
                for (JSONObject a : r.store.list(QuestionApi.ANSWERS)) {
                    if (!uid.equals(a.optString("uid")) || "user".equals(a.optString("ucate"))
                            || r.store.find(DELIVERED, "_id", a.optString("_id")) != null) {
                        continue;
                    }
                    r.store.list(DELIVERED).add(new JSONObject().put("_id", a.optString("_id")));
                    if (!qids.contains(a.optString("qid"))) {
                        qids.add(a.optString("qid"));
                        srcs.add(a.optString("src"));
                    }
                }
                if (qids.isEmpty()) {
                    return Reply.value("None", "");
                }
                return Reply.ok(new JSONObject().put("type", "Answer").put("value", join(qids))
                        .put("src", join(srcs)));
            }
        });
    }

    private static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String i : items) {
            sb.append(sb.length() == 0 ? "" : ",").append(i);
        }
        return sb.toString();
    }
}
