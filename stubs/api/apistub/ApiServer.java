// API stand-in for the app's server: HTTP server on 127.0.0.1 that the app reaches through the JVM proxy setting.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
    public static final String HEADER_HOST = "header.momcare.example";
    public static final String APK_HOST = "apk.momcare.example";

    private static class Route {
        final String method;
        final String prefix;
        final Handler handler;

        Route(String method, String prefix, Handler handler) {
            this.method = method;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Store store = new Store();
    private HttpServer server;
    private ExecutorService executor;

    public ApiServer() throws Exception {
        AccountApi.register(this);
        HomeApi.register(this);
        KnowledgeApi.register(this);
        QuestionApi.register(this);
        ShopApi.register(this);
        GoldApi.register(this);
        ClubApi.register(this);
        ToolsApi.register(this);
        PushApi.register(this);
    }

    public Store store() {
        return store;
    }

    // Matches the request path equal to pathPrefix or below it ("/a/b" matches "/a/b/x"); the longest prefix wins.
    public synchronized ApiServer on(String method, String pathPrefix, Handler h) {
        routes.add(new Route(method.toUpperCase(), pathPrefix, h));
        return this;
    }

    // GET path answers the html string key of seed/<area>.json.
    public ApiServer page(String path, final String area, final String key) {
        return on("GET", path, new Handler() {
            @Override
            public Reply handle(Request r) throws Exception {
                return Reply.html(r.store.seedFile(area).getString(key));
            }
        });
    }

    public static String requireUser(Request r) {
        String uid = r.store.uidOf(r.skey());
        if (uid == null || r.store.user(uid) == null) {
            throw new ApiError(1001, "您的登录状态已失效，请重新登录");
        }
        return uid;
    }

    // As requireUser, and the session must be that of uid (the uid the app put in the path or params).
    public static String requireUser(Request r, String uid) {
        String own = requireUser(r);
        if (uid != null && !own.equals(uid)) {
            throw new ApiError(1001, "您的登录状态已失效，请重新登录");
        }
        return own;
    }

    public synchronized ApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // Starts a server and points the JVM's http proxy at it.
    public static ApiServer startProxy() throws Exception {
        ApiServer s = new ApiServer().start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        System.setProperty("http.nonProxyHosts", "");
        return s;
    }

    // Stops the server and removes the proxy setting.
    public void stopProxy() {
        stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                if (host != null && host.indexOf(':') > 0) {
                    host = host.substring(0, host.indexOf(':'));
                }
            }
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            Request r = new Request(ex.getRequestMethod().toUpperCase(), host, path, uri.getRawQuery(),
                    ex.getRequestHeaders(), readAll(ex.getRequestBody()), store);
            reply = dispatch(r);
        } catch (Throwable e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply.body);
        os.close();
    }

    private Reply dispatch(Request r) throws Exception {
        if (HEADER_HOST.equalsIgnoreCase(r.host)) {
            Store.StoredFile f = store.file(r.path.substring(1));
            return f == null ? Reply.text(404, "no file " + r.path) : Reply.bytes(f.data, f.type);
        }
        if (APK_HOST.equalsIgnoreCase(r.host)) {
            byte[] apk = store.apk();
            return apk == null ? Reply.text(404, "no apk") : Reply.bytes(apk, "application/vnd.android.package-archive");
        }
        Route best = null;
        synchronized (this) {
            for (Route rt : routes) {
                if (rt.method.equals(r.method)
                        && (r.path.equals(rt.prefix) || r.path.startsWith(rt.prefix.endsWith("/") ? rt.prefix : rt.prefix + "/"))
                        && (best == null || rt.prefix.length() > best.prefix.length())) {
                    best = rt;
                }
            }
        }
        if (best == null) {
            return Reply.text(404, "no route " + r.method + " " + r.path);
        }
        for (String s : r.path.substring(best.prefix.length()).split("/")) {
            if (!s.isEmpty()) {
                r.rest.add(s);
            }
        }
        try {
            synchronized (store) {
                return best.handler.handle(r);
            }
        } catch (ApiError e) {
            return Reply.error(e.code, e.getMessage());
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
