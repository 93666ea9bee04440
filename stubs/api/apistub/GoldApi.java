// API stand-in for the app's server: gold area (gold shop, exchanges, gold orders and history, gold activities, wallet, withdrawals).
package apistub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GoldApi {

    public static void register(final ApiServer s) {
        s.store().seedList("home", "advers").addAll(s.store().seedList("gold", "advers"));
        s.on("GET", "/client/user/wallet", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject u = r.store.user(ApiServer.requireUser(r, r.seg(0)));
                settle(r.store);
                return Reply.value("Wallet", new JSONObject().put("_id", u.getString("_id")).put("nick", u.optString("nick"))
                        .put("level", u.optInt("level")).put("gold", u.optInt("golds")).put("balance", u.optInt("balance")));
            }
        });
        s.on("POST", "/client/goods/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                List<JSONObject> page = Store.page(goods(r.store), "ctime", Store.cursor(r.param("ctime")));
                return Reply.ok(new JSONObject().put("type", "GoodsList").put("goods", Store.array(page)));
            }
        });
        s.on("GET", "/client/goods/info", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject g = good(r.store, r.seg(0));
                return Reply.value("Goods", new JSONObject(g.toString()).put("mums", g.getInt("nums")));
            }
        });
        s.on("POST", "/client/goods/exchange", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                return exchange(r);
            }
        });
        s.on("POST", "/client/goldorder/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                List<JSONObject> page = Store.page(mine(r.store.list("gold.orders"), uid), "ctime", Store.cursor(r.param("ctime")));
                return Reply.ok(new JSONObject().put("type", "GoldOrderList").put("goldorders", Store.array(page)));
            }
        });
        s.on("POST", "/client/goldlog/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                List<JSONObject> page = Store.page(mine(r.store.list("goldlog"), uid), "ctime", Store.cursor(r.param("ctime")));
                return Reply.ok(new JSONObject().put("type", "GoldlogList").put("goldlogs", Store.array(page)));
            }
        });
        s.on("POST", "/client/active/golds/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                List<JSONObject> page = Store.page(r.store.seedList("gold", "actives"), "ctime", Store.cursor(r.param("ctime")));
                return Reply.ok(new JSONObject().put("type", "ActiveList").put("actives", Store.array(page)));
            }
        });
        s.on("POST", "/client/consume/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject o : paidOrders(r.store)) {
                    if (uid.equals(o.getString("uid"))) {
                        rows.add(new JSONObject().put("_id", o.getString("_id")).put("title", o.getString("title"))
                                .put("price", o.getInt("price")).put("num", o.getInt("num"))
                                .put("amount", o.getInt("amount")).put("ctime", o.getLong("ctime")));
                    }
                }
                List<JSONObject> page = Store.page(rows, "ctime", Store.cursor(r.param("ctime")));
                return Reply.ok(new JSONObject().put("type", "ConsumeList").put("orders", Store.array(page)));
            }
        });
        s.on("POST", "/client/cashback/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.seg(0));
                settle(r.store);
                List<JSONObject> page = Store.page(mine(r.store.list("gold.cashbacks"), uid), "ctime", Store.cursor(r.param("ctime")));
                return Reply.ok(new JSONObject().put("type", "CashbackList").put("cashbacks", Store.array(page)));
            }
        });
        s.on("POST", "/client/brokerage/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.seg(0));
                settle(r.store);
                List<JSONObject> page = Store.page(mine(r.store.list("gold.brokerages"), uid), "ctime", Store.cursor(r.param("ctime")));
                return Reply.ok(new JSONObject().put("type", "BrokerageList").put("brokerages", Store.array(page)));
            }
        });
        s.on("GET", "/client/cashlog/banks", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                return Reply.ok(new JSONObject().put("type", "BankList").put("banks", Store.array(r.store.seedList("gold", "banks"))));
            }
        });
        s.on("POST", "/client/cashlog/create", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                JSONObject log = new JSONObject().put("_id", r.store.newId()).put("uid", uid);
                for (String k : new String[]{"bank", "branch", "cardno", "name"}) {
                    String v = r.param(k, "").trim();
                    if (v.isEmpty()) {
                        throw new ApiError(1002, "请填写完整的银行卡信息");
                    }
                    log.put(k, v);
                }
                int amount = ShopApi.parseInt(r.param("amount"), 0);
                if (amount <= 0) {
                    throw new ApiError(1002, "提现金额不正确");
                }
                settle(r.store);
                JSONObject u = r.store.user(uid);
                if (amount > u.optInt("balance")) {
                    throw new ApiError(1004, "提现金额超过钱包余额");
                }
                u.put("balance", u.optInt("balance") - amount);
                r.store.list("gold.cashlogs").add(log.put("amount", amount).put("state", 0).put("ctime", System.currentTimeMillis()));
                return Reply.success();
            }
        });
        s.on("POST", "/client/cashlog/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                List<JSONObject> page = Store.page(mine(r.store.list("gold.cashlogs"), uid), "ctime", Store.cursor(r.param("ctime")));
                return Reply.ok(new JSONObject().put("type", "CashLogList").put("cashlogs", Store.array(page)));
            }
        });
        s.on("GET", "/static/golds", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                return Reply.html(r.store.seedFile("gold").getString("golds_html"));
            }
        });
        s.on("GET", "/static/rule", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                return Reply.html(r.store.seedFile("gold").getString("rule_html"));
            }
        });
    }

    // Exchanges num of a good for golds, shipped to one of the user's addresses: lowers golds and stock, adds a gold order and a gold log entry.
    static Reply exchange(Request r) throws Exception {
        Store st = r.store;
        String uid = ApiServer.requireUser(r, r.param("uid"));
        JSONObject g = good(st, r.param("pid"));
        String aid = r.param("aid", "");
        JSONObject a = aid.isEmpty() ? null : st.find("shop.addresses", "_id", aid);
        if (a == null || !uid.equals(a.getString("uid"))) {
            throw new ApiError(1002, "请选择收货地址");
        }
        int num = ShopApi.parseInt(r.param("num"), 0);
        if (num < 1) {
            throw new ApiError(1002, "兑换数量不正确");
        }
        if (num > g.getInt("nums")) {
            throw new ApiError(1004, "该商品已兑换完了");
        }
        int amount = g.getInt("price") * num;
        JSONObject u = st.user(uid);
        if (amount > u.optInt("golds")) {
            throw new ApiError(1004, "金币不足，无法兑换");
        }
        u.put("golds", u.optInt("golds") - amount);
        g.put("nums", g.getInt("nums") - num).put("sale", g.getInt("sale") + num);
        String oid = st.newId();
        long now = System.currentTimeMillis();
        st.list("gold.orders").add(new JSONObject().put("_id", oid).put("gid", g.getString("_id")).put("uid", uid)
                .put("title", g.getString("title")).put("thumb", g.getString("thumb")).put("image", g.getString("image"))
                .put("num", num).put("sid", g.getString("sid")).put("seller", g.getString("seller")).put("amount", amount)
                .put("uname", a.getString("name")).put("uphone", a.getString("phone"))
                .put("uaddr", a.getString("area") + a.getString("detail")).put("express", "").put("exno", "")
                .put("state", 2).put("ctime", now));
        st.list("goldlog").add(new JSONObject().put("_id", st.newId()).put("title", "兑换商品：" + g.getString("title"))
                .put("uid", uid).put("oid", oid).put("cate", "exchange").put("amount", -amount).put("ctime", now));
        return Reply.success();
    }

    static List<JSONObject> goods(Store st) {
        return st.seedList("gold", "goods");
    }

    static JSONObject good(Store st, String pid) {
        for (JSONObject g : goods(st)) {
            if (g.optString("_id").equals(pid)) {
                return g;
            }
        }
        throw new ApiError(1003, "商品不存在");
    }

    static List<JSONObject> mine(List<JSONObject> items, String uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : items) {
            if (uid.equals(o.optString("uid"))) {
                out.add(o);
            }
        }
        return out;
    }

    // Shop orders that were paid (state 2 and on; 0 is cancelled, 1 unpaid).
    static List<JSONObject> paidOrders(Store st) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : st.list("shop.orders")) {
            if (o.getInt("state") >= 2) {
                out.add(o);
            }
        }
        return out;
    }

    // Credits once per paid order: cashback to the buyer, commission to the member who recommended the buyer (recom = mobile).
    static void settle(Store st) throws Exception {
        JSONObject rates = st.seedFile("gold").getJSONObject("rates");
        for (JSONObject o : paidOrders(st)) {
            if (st.find("gold.cashbacks", "oid", o.getString("_id")) != null) {
                continue;
            }
            JSONObject buyer = st.user(o.getString("uid"));
            int money = o.getInt("amount") * rates.getInt("cashback") / 100;
            st.list("gold.cashbacks").add(row(st, o, buyer.getString("_id"), money));
            buyer.put("balance", buyer.optInt("balance") + money);
            JSONObject recom = buyer.optString("recom").isEmpty() ? null : st.userByMobile(buyer.optString("recom"));
            if (recom != null) {
                money = o.getInt("amount") * rates.getInt("brokerage") / 100;
                st.list("gold.brokerages").add(row(st, o, recom.getString("_id"), money).put("nick", buyer.optString("nick")));
                recom.put("balance", recom.optInt("balance") + money);
            }
        }
    }

    static JSONObject row(Store st, JSONObject o, String uid, int money) throws Exception {
        return new JSONObject().put("_id", st.newId()).put("oid", o.getString("_id")).put("uid", uid)
                .put("title", o.getString("title")).put("price", o.getInt("price")).put("num", o.getInt("num"))
                .put("amount", o.getInt("amount")).put("money", money).put("ctime", o.getLong("ctime"));
    }
}
