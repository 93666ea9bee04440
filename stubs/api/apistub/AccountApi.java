// API stand-in for the app's server: account endpoints (SMS codes, register, login, passwords, logout, user info,
// profile, baby birthday, recommender, members, uploads, account pages).
package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AccountApi {

    static final String AUTH_SALT = "AUTH_SALT_PLACEHOLDER";
    private static final Random RANDOM = new Random();

    public static void register(final ApiServer s) {
        JSONArray seedUsers = s.store().seed("account", "users");
        for (int i = 0; i < seedUsers.length(); i++) {
            s.store().users().add(seedUsers.optJSONObject(i));
        }
        s.on("POST", "/client/sms/register", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String mobile = checkAuth(r);
                if (r.store.userByMobile(mobile) != null) {
                    return Reply.error(1004, "该手机号已注册");
                }
                return sendSms(r, mobile);
            }
        });
        s.on("POST", "/client/sms/findpass", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String mobile = checkAuth(r);
                if (r.store.userByMobile(mobile) == null) {
                    return Reply.error(1004, "该手机号未注册");
                }
                return sendSms(r, mobile);
            }
        });
        s.on("POST", "/client/user/register", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String user = need(r, "user");
                String pass = need(r, "pass");
                String recom = r.param("recom", "");
                if (r.store.userByMobile(user) != null) {
                    return Reply.error(1004, "该手机号已注册");
                }
                if (!recom.isEmpty() && r.store.userByMobile(recom) == null) {
                    return Reply.error(1004, "推荐人不存在");
                }
                useSms(r, user, need(r, "vcode"));
                r.store.addUser(user, pass, "").put("recom", recom);
                return Reply.success();
            }
        });
        s.on("POST", "/client/user/pass/reset/sms", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String user = need(r, "user");
                String pass = need(r, "pass");
                JSONObject u = r.store.userByMobile(user);
                if (u == null) {
                    return Reply.error(1004, "该手机号未注册");
                }
                useSms(r, user, need(r, "vcode"));
                u.put("pass", pass);
                r.store.logoutAll(u.getString("_id"));
                return Reply.success();
            }
        });
        s.on("POST", "/client/user/pass/reset/usr", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject u = r.store.user(ApiServer.requireUser(r, r.param("uid")));
                if (!need(r, "old").equals(u.optString("pass"))) {
                    return Reply.error(1004, "当前密码不正确");
                }
                u.put("pass", need(r, "pass"));
                return Reply.success();
            }
        });
        s.on("POST", "/client/user/perfect/info", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject u = r.store.user(ApiServer.requireUser(r, r.param("uid")));
                String type = need(r, "type");
                if (!"born".equals(type) && !"unborn".equals(type)) {
                    return Reply.error(1002, "参数错误");
                }
                u.put("nick", need(r, "nick")).put("type", type).put("date", need(r, "date"))
                        .put("bsex", r.param("bsex", "1")).put("prov", r.param("prov", ""))
                        .put("city", r.param("city", "")).put("area", r.param("area", ""))
                        .put("head", r.param("head", "")).put("state", 2);
                return Reply.success();
            }
        });
        s.on("POST", "/client/user/baby/set", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject u = r.store.user(ApiServer.requireUser(r, r.param("uid")));
                u.put("type", "born").put("date", need(r, "birth")).put("bsex", r.param("bsex", "1"));
                return Reply.success();
            }
        });
        s.on("POST", "/client/user/recom/set", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject u = r.store.user(ApiServer.requireUser(r, r.param("uid")));
                String recom = need(r, "recom");
                if (!u.optString("recom").isEmpty()) {
                    return Reply.error(1004, "推荐人已设置，不能修改");
                }
                if (recom.equals(u.optString("user"))) {
                    return Reply.error(1004, "不能设置自己为推荐人");
                }
                if (r.store.userByMobile(recom) == null) {
                    return Reply.error(1004, "推荐人不存在");
                }
                u.put("recom", recom);
                return Reply.success();
            }
        });
        s.on("GET", "/client/recom/list", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject u = r.store.user(ApiServer.requireUser(r, r.seg(0)));
                List<JSONObject> members = new ArrayList<>();
                for (JSONObject o : r.store.users()) {
                    if (u.getString("user").equals(o.optString("recom"))) {
                        members.add(o);
                    }
                }
                JSONArray users = new JSONArray();
                for (JSONObject o : Store.page(members, "ctime", Store.cursor(r.seg(1)))) {
                    users.put(new JSONObject().put("_id", o.getString("_id")).put("nick", o.optString("nick"))
                            .put("level", o.optInt("level")).put("user", o.optString("user"))
                            .put("ctime", o.optLong("ctime")));
                }
                return Reply.ok(new JSONObject().put("type", "UserList").put("users", users));
            }
        });
        s.page("/static/user", "account", "user_html");
        s.page("/static/contact", "account", "contact_html");
        s.page("/static/helper", "account", "helper_html");
        s.on("POST", "/client/user/login", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String user = r.param("user");
                String pass = r.param("pass");
                if (user == null || user.isEmpty() || pass == null || pass.isEmpty()) {
                    return Reply.error(1002, "请输入手机号和密码");
                }
                JSONObject u = r.store.userByMobile(user);
                if (u == null) {
                    return Reply.error(1004, "用户不存在");
                }
                if (!pass.equals(u.optString("pass"))) {
                    return Reply.error(1004, "密码错误");
                }
                String uid = u.getString("_id");
                return Reply.ok(new JSONObject().put("type", "Login").put("uid", uid)
                        .put("skey", r.store.login(uid)).put("nick", u.optString("nick"))
                        .put("state", String.valueOf(u.opt("state"))));
            }
        });
        s.on("POST", "/client/user/logout", new Handler() {
            @Override
            public Reply handle(Request r) {
                if (r.skey() != null) {
                    r.store.logout(r.skey());
                }
                return Reply.success();
            }
        });
        s.on("GET", "/client/user/info", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                String uid = ApiServer.requireUser(r, r.seg(0));
                JSONObject value = new JSONObject(r.store.user(uid).toString());
                value.remove("pass");
                return Reply.value("User", value);
            }
        });
        s.on("POST", "/client/user/upload/image", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                ApiServer.requireUser(r, r.seg(0));
                return upload(r, r.store.newId());
            }
        });
        s.on("POST", "/client/user/upload/header", new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                return upload(r, ApiServer.requireUser(r, r.seg(0)));
            }
        });
    }

    static String need(Request r, String name) {
        String v = r.param(name);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(1002, "缺少参数" + name);
        }
        return v;
    }

    // The SMS requests carry auth = md5(mobile + AUTH_SALT) as the app computes it.
    static String checkAuth(Request r) throws Exception {
        String mobile = need(r, "mobile");
        byte[] md5 = MessageDigest.getInstance("MD5").digest((mobile + AUTH_SALT).getBytes("UTF-8"));
        if (!String.format("%032x", new BigInteger(1, md5)).equals(r.param("auth"))) {
            throw new ApiError(1004, "请求校验失败");
        }
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(1002, "手机号格式不正确");
        }
        return mobile;
    }

    static Reply sendSms(Request r, String mobile) {
        r.store.putSms(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
        return Reply.success();
    }

    // A code is good for one use, for the mobile it was sent to.
    static void useSms(Request r, String mobile, String vcode) {
        if (!vcode.equals(r.store.sms(mobile))) {
            throw new ApiError(1004, "验证码错误");
        }
        r.store.putSms(mobile, null);
    }

    // Stores the "file" part under id, served at http://header.momcare.example/<id>.
    static Reply upload(Request r, String id) throws Exception {
        if (r.file == null || r.file.length == 0) {
            return Reply.error(1002, "请选择图片");
        }
        r.store.putFile(id, r.file, r.fileType);
        String url = "http://" + ApiServer.HEADER_HOST + "/" + id;
        return Reply.ok(new JSONObject().put("type", "Upload").put("value", url).put("url", url));
    }
}
