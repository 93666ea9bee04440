// API stand-in for the app's server: in-memory data (users, skeys, SMS codes, files, per-area collections, seed data).
package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    public static final int PAGE = 10;

    public static class StoredFile {
        public final byte[] data;
        public final String type;

        StoredFile(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    private final Map<String, String> skeys = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, List<JSONObject>> lists = new HashMap<>();
    private final Map<String, JSONObject> seeds = new HashMap<>();
    private long ids = System.currentTimeMillis() / 1000;
    private byte[] apk;

    public static File seedDir() {
        return new File(System.getProperty("apistub.seed", "stubs/api/seed"));
    }

    public synchronized String newId() {
        return String.format("%08x%016x", (int) (System.currentTimeMillis() / 1000), ++ids);
    }

    // users: _id, user (mobile), pass (hash as the app sends it), nick, level, type, date, bsex, prov, city,
    // area, state ("1" until the profile is completed), ctime, recom, cid, tizhi, golds, balance
    public List<JSONObject> users() {
        return list("users");
    }

    public synchronized JSONObject addUser(String mobile, String passHash, String nick) {
        try {
            JSONObject u = new JSONObject();
            u.put("_id", newId());
            u.put("user", mobile);
            u.put("pass", passHash);
            u.put("nick", nick == null ? "" : nick);
            u.put("level", 1);
            u.put("type", "");
            u.put("date", "");
            u.put("bsex", "");
            u.put("prov", "");
            u.put("city", "");
            u.put("area", "");
            u.put("state", 1);
            u.put("ctime", System.currentTimeMillis());
            u.put("recom", "");
            u.put("cid", "");
            u.put("tizhi", "");
            u.put("golds", 0);
            u.put("balance", 0);
            users().add(u);
            return u;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized JSONObject user(String uid) {
        return find("users", "_id", uid);
    }

    public synchronized JSONObject userByMobile(String mobile) {
        return find("users", "user", mobile);
    }

    public synchronized String login(String uid) {
        String skey = UUID.randomUUID().toString().replace("-", "");
        skeys.put(skey, uid);
        return skey;
    }

    public synchronized String uidOf(String skey) {
        return skey == null ? null : skeys.get(skey);
    }

    public synchronized void logout(String skey) {
        skeys.remove(skey);
    }

    public synchronized void logoutAll(String uid) {
        skeys.values().removeAll(Collections.singleton(uid));
    }

    public synchronized void putSms(String mobile, String code) {
        sms.put(mobile, code);
    }

    public synchronized String sms(String mobile) {
        return sms.get(mobile);
    }

    public synchronized void putFile(String id, byte[] data, String type) {
        files.put(id, new StoredFile(data, type));
    }

    public synchronized StoredFile file(String id) {
        return files.get(id);
    }

    public synchronized void setApk(byte[] data) {
        apk = data;
    }

    public synchronized byte[] apk() {
        return apk;
    }

    // A named collection (created empty); callers that iterate while requests run hold synchronized (store).
    public synchronized List<JSONObject> list(String name) {
        List<JSONObject> l = lists.get(name);
        if (l == null) {
            l = new ArrayList<>();
            lists.put(name, l);
        }
        return l;
    }

    // The collection "<area>.<key>", filled from seed/<area>.json's array <key> on first use.
    public synchronized List<JSONObject> seedList(String area, String key) {
        String name = area + "." + key;
        if (!lists.containsKey(name)) {
            List<JSONObject> l = list(name);
            JSONArray a = seed(area, key);
            for (int i = 0; i < a.length(); i++) {
                l.add(a.optJSONObject(i));
            }
        }
        return lists.get(name);
    }

    public synchronized JSONObject find(String name, String field, Object value) {
        return find(list(name), field, value);
    }

    // The first item whose field (as a string) equals value; null when none (or value is null).
    public static JSONObject find(List<JSONObject> items, String field, Object value) {
        if (value == null) {
            return null;
        }
        for (JSONObject o : items) {
            if (value.toString().equals(o.optString(field, null))) {
                return o;
            }
        }
        return null;
    }

    public synchronized JSONObject seedFile(String area) {
        JSONObject o = seeds.get(area);
        if (o == null) {
            try {
                File f = new File(seedDir(), area + ".json");
                o = f.exists() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
                        : new JSONObject();
            } catch (Exception e) {
                throw new RuntimeException("bad seed " + area + ": " + e.getMessage(), e);
            }
            seeds.put(area, o);
        }
        return o;
    }

    // A copy of seed/<area>.json's array <key> (empty when absent).
    public synchronized JSONArray seed(String area, String key) {
        JSONArray a = seedFile(area).optJSONArray(key);
        try {
            return a == null ? new JSONArray() : new JSONArray(a.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Next page of n items, newest first by the long field, older than cursor (cursor <= 0: first page).
    public static List<JSONObject> page(List<JSONObject> items, final String field, long cursor, int n) {
        List<JSONObject> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong(field), a.optLong(field));
            }
        });
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : sorted) {
            if (out.size() >= n) {
                break;
            }
            if (cursor <= 0 || o.optLong(field) < cursor) {
                out.add(o);
            }
        }
        return out;
    }

    public static List<JSONObject> page(List<JSONObject> items, String field, long cursor) {
        return page(items, field, cursor, PAGE);
    }

    // The items of user uid.
    public static List<JSONObject> mine(List<JSONObject> items, String uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : items) {
            if (uid.equals(o.optString("uid"))) {
                out.add(o);
            }
        }
        return out;
    }

    public static long cursor(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static JSONArray array(List<JSONObject> items) {
        JSONArray a = new JSONArray();
        for (JSONObject o : items) {
            a.put(o);
        }
        return a;
    }
}
