// API stand-in for the app's server: account endpoints (login, logout, user info, uploads).
package apistub;

import org.json.JSONObject;

public class AccountApi {

    public static void register(final ApiServer s) {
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
