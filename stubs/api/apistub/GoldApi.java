// API stand-in for the app's server: gold area (gold shop, exchanges, gold orders and history, gold activities, wallet, withdrawals).
package apistub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GoldApi {

    public static void register(final ApiServer s) {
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
                return Reply.list("GoodsList", "goods", goods(r.store), r.param("ctime"));
            }
        });
        s.on("GET", "/client/goods/info", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                return Reply.value("Goods", good(r.store, r.seg(0)));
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
                return Reply.list("GoldOrderList", "goldorders", Store.mine(r.store.list("gold.orders"), uid), r.param("ctime"));
            }
        });
        s.on("POST", "/client/goldlog/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                return Reply.list("GoldlogList", "goldlogs", Store.mine(r.store.list("goldlog"), uid), r.param("ctime"));
            }
        });
        s.on("POST", "/client/active/golds/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                return Reply.list("ActiveList", "actives", r.store.seedList("gold", "actives"), r.param("ctime"));
            }
        });
        s.on("POST", "/client/consume/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.param("uid"));
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject o : Store.mine(paidOrders(r.store), uid)) {
                    rows.add(new JSONObject().put("_id", o.getString("_id")).put("title", o.getString("title"))
                            .put("price", o.getInt("price")).put("num", o.getInt("num"))
                            .put("amount", o.getInt("amount")).put("ctime", o.getLong("ctime")));
                }
                return Reply.list("ConsumeList", "orders", rows, r.param("ctime"));
            }
        });
        s.on("POST", "/client/cashback/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.seg(0));
                settle(r.store);
                return Reply.list("CashbackList", "cashbacks", Store.mine(r.store.list("gold.cashbacks"), uid), r.param("ctime"));
            }
        });
        s.on("POST", "/client/brokerage/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.seg(0));
                settle(r.store);
                return Reply.list("BrokerageList", "brokerages", Store.mine(r.store.list("gold.brokerages"), uid), r.param("ctime"));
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
                return Reply.list("CashLogList", "cashlogs", Store.mine(r.store.list("gold.cashlogs"), uid), r.param("ctime"));
            }
        });
        s.page("/static/golds", "gold", "golds_html");
        s.page("/static/rule", "gold", "rule_html");
    }

    // Exchanges num of a good for golds, shipped to one of the user's addresses: lowers golds and stock, adds a gold order and a gold log entry.
    static Reply exchange(Request r) throws Exception {
        Store st = r.store;
        String uid = ApiServer.requireUser(r, r.param("uid"));
        JSONObject g = good(st, r.param("pid"));
        JSONObject a = ShopApi.shipTo(st, uid, r.param("aid"));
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
        st.list("gold.orders").add(new JSONObject().put("_id", oid).put("gid", g.getString("_id")).put("uid", uid)
                .put("title", g.getString("title")).put("thumb", g.getString("thumb")).put("image", g.getString("image"))
                .put("num", num).put("sid", g.getString("sid")).put("seller", g.getString("seller")).put("amount", amount)
                .put("uname", a.getString("name")).put("uphone", a.getString("phone"))
                .put("uaddr", a.getString("area") + a.getString("detail")).put("express", "").put("exno", "")
                .put("state", 2).put("ctime", System.currentTimeMillis()));
        goldlog(st, uid, oid, "exchange", "兑换商品：" + g.getString("title"), -amount);
        return Reply.success();
    }

    static List<JSONObject> goods(Store st) {
        return st.seedList("gold", "goods");
    }

    static JSONObject good(Store st, String pid) {
        JSONObject g = Store.find(goods(st), "_id", pid);
        if (g == null) {
            throw new ApiError(1003, "商品不存在");
        }
        return g;
    }

    // The gold history (list "goldlog"): _id, title, uid, oid ("" when none), cate, amount (signed), ctime.
    static void goldlog(Store st, String uid, String oid, String cate, String title, int amount) throws Exception {
        st.list("goldlog").add(new JSONObject().put("_id", st.newId()).put("title", title).put("uid", uid)
                .put("oid", oid).put("cate", cate).put("amount", amount).put("ctime", System.currentTimeMillis()));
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
