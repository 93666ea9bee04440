// API stand-in for the app's server: knowledge articles, encyclopedia (baike) with search and hot words, taboos, recipes, club html pages.
package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KnowledgeApi {
    static final String AREA = "knowledge";
    // Days one page of the day-paged lists covers: articles 3 (a refresh steps back 3), recipes 10 (it steps back 11).
    static final int ARTICLE_DAYS = 3;
    static final int RECIPE_DAYS = 10;
    static final int HOME_SIZE = 3;
    static final int HOT_SIZE = 9;

    public static void register(final ApiServer s) {
        s.on("POST", "/client/knowledge/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                int days = (int) Store.cursor(r.param("days"));
                if (days <= 0) {
                    return knowledges(Store.page(articles(r, 0, 0), "ctime", Store.cursor(r.param("ctime"))));
                }
                List<JSONObject> hit = articles(r, days, days + ARTICLE_DAYS - 1);
                return knowledges(hit.subList(0, Math.min(hit.size(), Store.PAGE)));
            }
        });
        s.on("POST", "/client/knowledge/home", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                int days = (int) Store.cursor(r.param("days"));
                if (days <= 0) {
                    return knowledges(Store.page(articles(r, 0, 0), "ctime", 0, HOME_SIZE));
                }
                // The feed of the day: the latest articles up to the sent day.
                List<JSONObject> hit = articles(r, 1, days);
                return knowledges(hit.subList(Math.max(0, hit.size() - HOME_SIZE), hit.size()));
            }
        });
        s.on("GET", "/client/knowledge/info", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                return Reply.value("Knowledge", byId(r.store, "knowledges", r.seg(0), "文章不存在"));
            }
        });

        s.on("GET", "/client/baike/cate/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                return Reply.ok(new JSONObject().put("type", "CateList").put("cates", r.store.seed(AREA, "baikeCates")));
            }
        });
        s.on("POST", "/client/baike/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String cate = r.param("cate", "");
                List<JSONObject> hit = new ArrayList<>();
                for (JSONObject o : r.store.seedList(AREA, "baikes")) {
                    if (cate.isEmpty() || cate.equals(o.optString("cate"))) {
                        hit.add(o);
                    }
                }
                return baikes(hit, r);
            }
        });
        s.on("POST", "/client/baike/search", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String word = r.param("word", "").trim();
                if (word.isEmpty()) {
                    throw new ApiError(1002, "请输入要搜索的关键词");
                }
                if (Store.cursor(r.param("ctime")) <= 0) {
                    countHotWord(r.store, word);
                }
                List<JSONObject> hit = new ArrayList<>();
                for (JSONObject o : r.store.seedList(AREA, "baikes")) {
                    if (o.optString("title").contains(word)) {
                        hit.add(o);
                    }
                }
                return baikes(hit, r);
            }
        });
        s.on("GET", "/client/baike/hotwords", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                List<JSONObject> words = new ArrayList<>(r.store.seedList(AREA, "hotwords"));
                Collections.sort(words, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Integer.compare(b.optInt("count"), a.optInt("count"));
                    }
                });
                JSONArray value = new JSONArray();
                for (int i = 0; i < words.size() && i < HOT_SIZE; i++) {
                    value.put(words.get(i).getString("word"));
                }
                return Reply.value("BaikeHotWords", value);
            }
        });
        s.on("GET", "/client/baike/info", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                // Path /client/baike/info/{uid}/{bid}; the uid may be empty when not logged in.
                String bid = r.rest.isEmpty() ? null : r.rest.get(r.rest.size() - 1);
                return Reply.value("Baike", byId(r.store, "baikes", bid, "百科词条不存在"));
            }
        });

        for (final String kind : new String[]{"do", "eat"}) {
            s.on("GET", "/client/taboo/" + kind + "/cate/list", new Handler() {
                @Override
                public Reply handle(Request r) throws Exception {
                    return Reply.value("CateList", r.store.seed(AREA, kind + "Cates"));
                }
            });
            s.on("POST", "/client/taboo/" + kind + "/list", new Handler() {
                @Override
                public Reply handle(Request r) throws Exception {
                    String cate = r.param("cate", "");
                    List<JSONObject> hit = new ArrayList<>();
                    for (JSONObject o : r.store.seedList(AREA, "taboos")) {
                        if (kind.equals(o.optString("type")) && (cate.isEmpty() || cate.equals(o.optString("cate")))) {
                            hit.add(o);
                        }
                    }
                    return Reply.list("TabooList", "taboos", hit, r.param("ctime"));
                }
            });
            s.on("GET", "/client/taboo/" + kind + "/info", new Handler() {
                @Override
                public Reply handle(Request r) throws Exception {
                    JSONObject t = byId(r.store, "taboos", r.seg(0), "条目不存在");
                    if (!kind.equals(t.optString("type"))) {
                        throw new ApiError(1003, "条目不存在");
                    }
                    return Reply.value("Taboo", t);
                }
            });
        }
        s.on("GET", "/client/taboo/html/info", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject t = Store.find(r.store.seedList(AREA, "taboos"), "_id", r.seg(0));
                if (t == null) {
                    return new Reply(404, "text/html; charset=utf-8", "<html><body>条目不存在</body></html>".getBytes("UTF-8"));
                }
                String[] verdicts = "do".equals(t.optString("type"))
                        ? new String[]{"不能做", "可以做", "请慎做"} : new String[]{"不能吃", "可以吃", "请慎吃"};
                StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>")
                        .append(t.optString("item")).append("</h3><p>").append(t.optString("intro")).append("</p>");
                String[][] stages = {{"孕期", "yunqi"}, {"哺乳期", "buru"}, {"月子", "yuezi"}, {"婴幼儿", "youer"}};
                for (String[] st : stages) {
                    html.append("<p><b>").append(st[0]).append("：").append(verdicts[t.optInt(st[1]) % 3])
                            .append("</b> ").append(t.optString("i" + st[1])).append("</p>");
                }
                return Reply.html(html.append("</body></html>").toString());
            }
        });

        s.on("GET", "/client/recipe/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                long after = Store.cursor(r.seg(0));
                List<JSONObject> hit = new ArrayList<>();
                for (JSONObject o : r.store.seedList(AREA, "recipes")) {
                    if (o.optLong("days") > after && o.optLong("days") <= after + RECIPE_DAYS) {
                        hit.add(o);
                    }
                }
                sortByDays(hit);
                return Reply.ok(new JSONObject().put("type", "RecipeList").put("recipes", Store.array(hit)));
            }
        });
        s.on("GET", "/client/recipe/info", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject rec = Store.find(r.store.seedList(AREA, "recipes"), "days", r.seg(0));
                if (rec == null) {
                    throw new ApiError(1003, "食谱不存在");
                }
                return Reply.value("Recipe", rec);
            }
        });

        for (final String page : new String[]{"intro", "team", "service", "rose"}) {
            s.on("GET", "/client/cluber/" + page, new Handler() {
                @Override
                public Reply handle(Request r) throws Exception {
                    JSONObject p = Store.find(r.store.seedList(AREA, "cluberPages"), "cid", r.seg(0));
                    if (p == null) {
                        throw new ApiError(1003, "会所不存在");
                    }
                    return Reply.value("Html", p.optString(page));
                }
            });
        }
    }

    // Articles of the sent area and cate with days from..to, ascending (from <= 0: all).
    static List<JSONObject> articles(Request r, int from, int to) {
        String area = r.param("area", "");
        String cate = r.param("cate", "");
        List<JSONObject> hit = new ArrayList<>();
        for (JSONObject o : r.store.seedList(AREA, "knowledges")) {
            int d = o.optInt("days");
            if (area.equals(o.optString("area")) && cate.equals(o.optString("cate"))
                    && (from <= 0 || (d >= from && d <= to))) {
                hit.add(o);
            }
        }
        sortByDays(hit);
        return hit;
    }

    static Reply knowledges(List<JSONObject> items) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject o : items) {
            JSONObject k = new JSONObject(o.toString());
            k.remove("detail");
            a.put(k);
        }
        return Reply.ok(new JSONObject().put("type", "KnowledgeList").put("knowledges", a));
    }

    static Reply baikes(List<JSONObject> hit, Request r) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject o : Store.page(hit, "ctime", Store.cursor(r.param("ctime")))) {
            JSONObject b = new JSONObject(o.toString());
            b.remove("detail");
            a.put(b);
        }
        return Reply.ok(new JSONObject().put("type", "BaikeList").put("baikes", a));
    }

    static void countHotWord(Store store, String word) throws Exception {
        List<JSONObject> words = store.seedList(AREA, "hotwords");
        for (JSONObject o : words) {
            if (word.equals(o.optString("word"))) {
                o.put("count", o.optInt("count") + 1);
                return;
            }
        }
        words.add(new JSONObject().put("word", word).put("count", 1));
    }

    static JSONObject byId(Store store, String key, String id, String missing) {
        JSONObject o = Store.find(store.seedList(AREA, key), "_id", id);
        if (o == null) {
            throw new ApiError(1003, missing);
        }
        return o;
    }

    static void sortByDays(List<JSONObject> items) {
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(a.optInt("days"), b.optInt("days"));
            }
        });
    }
}
