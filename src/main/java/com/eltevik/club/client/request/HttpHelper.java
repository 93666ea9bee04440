/*
 * Sends GET requests, form POSTs and single-file multipart POSTs through HttpURLConnection. The
 * asynchronous methods all funnel into start, which runs request on a new thread and reports to
 * the shared callBack; syncGet runs request on the caller's thread instead. request treats any
 * status other than 200 as an IOException and returns the body decoded as UTF-8. The callBack and
 * timeout fields are read when each request runs, so changing them between calls affects later
 * requests.
 */
package com.eltevik.club.client.request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Http请求：回调在后台线程执行；最后一个参数 "skey=.." 作为请求头发送
 */
public class HttpHelper {
    private static final String LINE = "\r\n";

    private HttpCallBack callBack;
    /**
     * Seconds, used for both the connect and read timeouts; request multiplies it by 1000, so 15
     * gives 15000 ms, and 0 lets HttpURLConnection wait without limit.
     */
    private int timeout = 15;

    public void setCallBack(HttpCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 超时时间，单位秒（连接与读取）
     */
    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    public void get(String url) {
        get(url, null);
    }

    public void get(final String url, final String head) {
        start(url, "GET", head, null, null);
    }

    public void post(String url, String params) {
        post(url, params, null);
    }

    public void post(final String url, final String params, final String head) {
        start(url, "POST", head, params, null);
    }

    public void upload(final String url, final String filePath, final String head) {
        start(url, "POST", head, null, filePath);
    }

    /**
     * 同步GET：返回响应内容，失败时返回 "error"
     */
    public String syncGet(String url, String head) {
        // Blocks the calling thread for the whole exchange; any failure, including a non-200
        // status, is reduced to the literal "error".
        try {
            return request(url, "GET", head, null, null);
        } catch (IOException e) {
            e.printStackTrace();
            return "error";
        }
    }

    private void start(final String url, final String method, final String head, final String params, final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = request(url, method, head, params, filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Without a callback the outcome is only printed; an exception with no message
                    // falls back to its toString, so error is never handed null from here.
                    if (callBack != null) {
                        callBack.error(e.getMessage() == null ? e.toString() : e.getMessage());
                    }
                    return;
                }
                if (callBack != null) {
                    callBack.success(result);
                }
            }
        }).start();
    }

    private String request(String url, String method, String head, String params, String filePath) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Every property must be set before the body stream or the response code is requested,
            // because either call opens the connection.
            conn.setConnectTimeout(timeout * 1000);
            conn.setReadTimeout(timeout * 1000);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            setHeaders(conn, head);
            // A file path takes precedence, so the upload goes out as multipart and params are
            // ignored; a GET never writes a body.
            if (filePath != null) {
                writeFile(conn, new File(filePath));
            } else if ("POST".equals(method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                byte[] body = (params == null ? "" : params).getBytes("UTF-8");
                // Fixed-length mode sends the exact byte count as Content-Length and streams the
                // body instead of buffering it; a null params posts an empty body.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // Any other code, including other 2xx codes, surfaces as an IOException such as "HTTP
            // 404", which start passes to callBack.error.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            return read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    // "skey=abc" (several joined by '&') becomes the request header "skey: abc"
    private static void setHeaders(HttpURLConnection conn, String head) {
        if (head == null || head.length() == 0) {
            return;
        }
        for (String pair : head.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs that have no '=' or an empty name; only the first '=' splits, so
            // "a=b=c" sets header a to "b=c".
            if (eq > 0) {
                conn.setRequestProperty(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    private static void writeFile(HttpURLConnection conn, File file) throws IOException {
        // The boundary comes from the current time; the single part is named "file", carries the
        // file's own name, and uses a content type guessed from the name, falling back to
        // application/octet-stream.
        String boundary = "----HttpHelper" + System.currentTimeMillis();
        String type = URLConnection.guessContentTypeFromName(file.getName());
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        String start = "--" + boundary + LINE
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE
                + "Content-Type: " + (type == null ? "application/octet-stream" : type) + LINE + LINE;
        out.write(start.getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        // The CRLF before the closing delimiter ends the file bytes, and the trailing "--" marks
        // the last part.
        out.write((LINE + "--" + boundary + "--" + LINE).getBytes("UTF-8"));
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(bos.toByteArray(), "UTF-8");
    }
}
