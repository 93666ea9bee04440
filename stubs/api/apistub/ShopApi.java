// API stand-in for the app's server: shop endpoints (categories, products, reviews, coupons, orders, addresses).
package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ShopApi {
    static final String ALL = "全部分类";

    public static void register(final ApiServer s) {
        s.on("GET", "/client/category/all", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONArray a = new JSONArray().put(ALL);
                for (JSONObject g : r.store.seedList("shop", "groups")) {
                    a.put(g.getString("name"));
                }
                return Reply.value("CateList", a);
            }
        });
        s.on("POST", "/client/category/info", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject g = Store.find(r.store.seedList("shop", "groups"), "name", r.param("group"));
                if (g == null) {
                    throw new ApiError(1003, "分类不存在");
                }
                JSONArray a = new JSONArray().put(ALL);
                JSONArray cates = g.getJSONArray("cates");
                for (int i = 0; i < cates.length(); i++) {
                    a.put(cates.getString(i));
                }
                return Reply.value("CateList", a);
            }
        });
        s.on("POST", "/client/product/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                ApiServer.requireUser(r, r.param("uid"));
                String group = r.param("group", "");
                String cate = r.param("cate", "");
                String tags = r.param("tags", "");
                String title = r.param("title", "");
                String cid = r.param("cid", "");
                List<JSONObject> hits = new ArrayList<>();
                for (JSONObject p : products(r.store)) {
                    if ((group.isEmpty() || group.equals(p.getString("group")))
                            && (cate.isEmpty() || cate.equals(p.getString("group")) || cate.equals(p.optString("cate")))
                            && (tags.isEmpty() || ("," + p.optString("tags") + ",").contains("," + tags + ","))
                            && (title.isEmpty() || p.getString("title").contains(title))
                            && (cid.isEmpty() || p.optString("cid").isEmpty() || cid.equals(p.optString("cid")))) {
                        hits.add(p);
                    }
                }
                return Reply.list("ProductList", "products", hits, r.param("ctime"));
            }
        });
        s.on("GET", "/client/product/info", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                return Reply.value("Product", product(r.store, r.seg(0)));
            }
        });
        s.on("POST", "/client/comment/product/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                ApiServer.requireUser(r, r.param("uid"));
                String pid = r.param("pid", "");
                List<JSONObject> hits = new ArrayList<>();
                for (JSONObject c : comments(r.store)) {
                    if (pid.equals(c.optString("jid")) && "product".equals(c.optString("jtype"))) {
                        hits.add(c);
                    }
                }
                List<JSONObject> page = Store.page(hits, "ctime", Store.cursor(r.param("ctime")));
                return Reply.ok(new JSONObject().put("type", "CommentList").put("count", hits.size())
                        .put("comments", Store.array(page)));
            }
        });
        s.on("POST", "/client/coupon/info", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                ApiServer.requireUser(r, r.param("uid"));
                return Reply.value("Coupon", new JSONObject().put("money", coupon(r.store, r.param("code"), r.param("pid"))));
            }
        });
        s.on("POST", "/client/order/create", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                return createOrder(r);
            }
        });
        s.on("POST", "/client/order/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                return Reply.list("OrderList", "orders", Store.mine(r.store.list("shop.orders"), uid), r.param("ctime"));
            }
        });
        s.on("GET", "/client/order/charge", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.seg(0));
                JSONObject o = r.store.find("shop.orders", "txid", r.seg(1));
                if (o == null || !uid.equals(o.getString("uid"))) {
                    throw new ApiError(1003, "订单不存在");
                }
                if (o.getInt("state") != 1) {
                    throw new ApiError(1004, "该订单无需支付");
                }
                return Reply.value("Charge", o.getString("charge"));
            }
        });
        s.on("POST", "/client/order/cancel", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                JSONObject o = order(r.store, uid, r.param("oid"));
                if (o.getInt("state") != 1) {
                    throw new ApiError(1004, "该订单不能取消");
                }
                o.put("state", 0);
                JSONObject u = r.store.user(uid);
                u.put("golds", u.optInt("golds") + o.getInt("golds"));
                u.put("balance", u.optInt("balance") + o.getInt("balance"));
                if (o.getInt("golds") > 0) {
                    GoldApi.goldlog(r.store, uid, o.getString("_id"), "order", "取消订单退还：" + o.getString("title"),
                            o.getInt("golds"));
                }
                return Reply.success();
            }
        });
        s.on("POST", "/client/order/confirm", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                JSONObject o = order(r.store, uid, r.param("oid"));
                if (o.getInt("state") != 4) {
                    throw new ApiError(1004, "该订单尚未发货");
                }
                o.put("state", 5);
                return Reply.success();
            }
        });
        s.on("GET", "/client/address/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.seg(0));
                return Reply.list("AddressList", "address", addresses(r.store, uid), r.seg(1));
            }
        });
        s.on("GET", "/client/address/default", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                for (JSONObject a : addresses(r.store, ApiServer.requireUser(r, r.seg(0)))) {
                    if (a.getBoolean("isdef")) {
                        return Reply.value("Address", a);
                    }
                }
                throw new ApiError(1003, "暂无默认收货地址");
            }
        });
        s.on("POST", "/client/address/create", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                JSONObject a = new JSONObject().put("_id", r.store.newId()).put("uid", uid).put("isdef", false)
                        .put("ctime", System.currentTimeMillis());
                fill(a, r);
                boolean first = addresses(r.store, uid).isEmpty();
                r.store.list("shop.addresses").add(a);
                if (first || "true".equals(r.param("isdef"))) {
                    makeDefault(r.store, uid, a);
                }
                return Reply.success();
            }
        });
        s.on("POST", "/client/address/update", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                JSONObject a = address(r.store, uid, r.param("id"));
                fill(a, r);
                if ("true".equals(r.param("isdef"))) {
                    makeDefault(r.store, uid, a);
                }
                return Reply.success();
            }
        });
        s.on("POST", "/client/address/delete", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                JSONObject a = address(r.store, uid, r.param("id"));
                r.store.list("shop.addresses").remove(a);
                List<JSONObject> left = Store.page(addresses(r.store, uid), "ctime", 0, 1);
                if (a.getBoolean("isdef") && !left.isEmpty()) {
                    makeDefault(r.store, uid, left.get(0));
                }
                return Reply.success();
            }
        });
    }

    // Prices the order on this side: coupon, then gold (1 gold = 1 cent), then balance; the rest is charged.
    static Reply createOrder(Request r) throws Exception {
        Store st = r.store;
        String uid = ApiServer.requireUser(r, r.param("uid"));
        JSONObject p = product(st, r.param("pid"));
        JSONObject a = shipTo(st, uid, r.param("aid"));
        int num = parseInt(r.param("num"), 0);
        int gold = parseInt(r.param("gold"), 0);
        int balance = parseInt(r.param("balance"), 0);
        if (num < 1 || gold < 0 || balance < 0) {
            throw new ApiError(1002, "参数错误");
        }
        if (num > p.getInt("nums")) {
            throw new ApiError(1004, "库存不足");
        }
        JSONObject u = st.user(uid);
        if (gold > u.optInt("golds")) {
            throw new ApiError(1004, "金币不足");
        }
        if (balance > u.optInt("balance")) {
            throw new ApiError(1004, "余额不足");
        }
        String code = r.param("code", "");
        int cmoney = code.isEmpty() ? 0 : coupon(st, code, p.getString("_id"));
        int amount = Math.max(0, p.getInt("price") * num + p.getInt("freight") - cmoney);
        gold = Math.min(gold, amount);
        balance = Math.min(balance, amount - gold);
        int topay = amount - gold - balance;
        String oid = st.newId();
        String txid = st.newId();
        String channel = r.param("channel", "alipay");
        JSONObject charge = new JSONObject().put("id", "ch_" + txid).put("object", "charge").put("order_no", txid)
                .put("amount", topay).put("channel", channel).put("currency", "cny").put("paid", false).put("livemode", false);
        JSONObject o = new JSONObject().put("_id", oid).put("uid", uid).put("pid", p.getString("_id")).put("txid", txid)
                .put("title", p.getString("title")).put("image", p.getString("image")).put("price", p.getInt("price"))
                .put("num", num).put("golds", gold).put("balance", balance).put("cmoney", cmoney).put("amount", amount)
                .put("freight", p.getInt("freight")).put("topay", topay).put("sid", p.getString("sid"))
                .put("seller", p.getString("seller")).put("uname", a.getString("name")).put("uphone", a.getString("phone"))
                .put("uaddr", a.getString("area") + a.getString("detail")).put("express", "").put("exno", "")
                .put("code", code).put("channel", channel).put("remark", r.param("remark", ""))
                .put("attach", r.param("attach", "")).put("charge", charge.toString())
                .put("state", topay == 0 ? 2 : 1).put("ctime", System.currentTimeMillis());
        st.list("shop.orders").add(o);
        u.put("golds", u.optInt("golds") - gold);
        u.put("balance", u.optInt("balance") - balance);
        if (gold > 0) {
            GoldApi.goldlog(st, uid, oid, "order", "购买商品：" + p.getString("title"), -gold);
        }
        if (topay == 0) {
            p.put("nums", p.getInt("nums") - num).put("sale", p.getInt("sale") + num);
            return Reply.ok(new JSONObject().put("type", "VOrder").put("oid", oid).put("result", "success"));
        }
        return Reply.ok(new JSONObject().put("type", "Order").put("oid", oid).put("charge", charge));
    }

    static List<JSONObject> products(Store st) {
        return st.seedList("shop", "products");
    }

    static JSONObject product(Store st, String pid) {
        JSONObject p = Store.find(products(st), "_id", pid);
        if (p == null) {
            throw new ApiError(1003, "商品不存在");
        }
        return p;
    }

    static int coupon(Store st, String code, String pid) throws Exception {
        for (JSONObject c : st.seedList("shop", "coupons")) {
            if (c.getString("code").equalsIgnoreCase(code == null ? "" : code.trim())
                    && (c.optString("pid").isEmpty() || c.optString("pid").equals(pid))) {
                return c.getInt("money");
            }
        }
        throw new ApiError(1004, "优惠码无效");
    }

    // Seeded product reviews plus the shared "comments" list, where /client/comment/order/create (QuestionApi) stores reviews.
    static List<JSONObject> comments(Store st) {
        List<JSONObject> all = new ArrayList<>(st.seedList("shop", "comments"));
        all.addAll(st.list(QuestionApi.COMMENTS));
        return all;
    }

    static JSONObject order(Store st, String uid, String oid) throws Exception {
        JSONObject o = st.find("shop.orders", "_id", oid);
        if (o == null || !uid.equals(o.getString("uid"))) {
            throw new ApiError(1003, "订单不存在");
        }
        return o;
    }

    static List<JSONObject> addresses(Store st, String uid) {
        return Store.mine(st.list("shop.addresses"), uid);
    }

    static JSONObject address(Store st, String uid, String id) throws Exception {
        JSONObject a = st.find("shop.addresses", "_id", id);
        if (a == null || !uid.equals(a.getString("uid"))) {
            throw new ApiError(1003, "地址不存在");
        }
        return a;
    }

    // The user's address aid that an order ships to.
    static JSONObject shipTo(Store st, String uid, String aid) throws Exception {
        JSONObject a = st.find("shop.addresses", "_id", aid);
        if (a == null || !uid.equals(a.getString("uid"))) {
            throw new ApiError(1002, "请选择收货地址");
        }
        return a;
    }

    static void fill(JSONObject a, Request r) throws Exception {
        String[][] fields = {{"name", "请输入收货人姓名"}, {"phone", "请输入联系电话"}, {"area", "请选择所在地区"}, {"detail", "请输入详细地址"}};
        for (String[] f : fields) {
            if (r.param(f[0], "").trim().isEmpty()) {
                throw new ApiError(1002, f[1]);
            }
        }
        for (String[] f : fields) {
            a.put(f[0], r.param(f[0]).trim());
        }
    }

    static void makeDefault(Store st, String uid, JSONObject def) throws Exception {
        for (JSONObject a : addresses(st, uid)) {
            a.put("isdef", a == def);
        }
    }

    static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
