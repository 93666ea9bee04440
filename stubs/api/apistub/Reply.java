// API stand-in for the app's server: a reply (status, content type, body).
package apistub;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply ok(JSONObject json) {
        return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply value(String type, Object value) throws Exception {
        return ok(new JSONObject().put("type", type).put("value", value));
    }

    // {type, key: the page of items before the cursor ctime, newest first by ctime}.
    public static Reply list(String type, String key, List<JSONObject> items, String ctime) throws Exception {
        return ok(new JSONObject().put("type", type).put(key, Store.array(Store.page(items, "ctime", Store.cursor(ctime)))));
    }

    public static Reply success() {
        return text(200, "success");
    }

    public static Reply error(int code, String message) {
        try {
            return ok(new JSONObject().put("type", "Error").put("code", code).put("message", message));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(byte[] data, String contentType) {
        return new Reply(200, contentType, data);
    }
}
