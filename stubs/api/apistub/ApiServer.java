// API stand-in for the app's server: HTTP and HTTPS server on 127.0.0.1 that the app reaches through the JVM
// proxy settings. The API answers over HTTPS alone, with a certificate made for this run that the JVM is told to trust.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ApiServer {
    public static final String HEADER_HOST = "header.momcare.example";
    public static final String APK_HOST = "apk.momcare.example";
    public static final String API_HOST = "api.momcare.example";
    private static final char[] PASS = "apistub".toCharArray();
    private static SSLContext tls;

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
    private HttpsServer secure;
    private ServerSocket tunnel;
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
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        };
        server.createContext("/", handler);
        server.start();
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secure.setExecutor(executor);
        secure.createContext("/", handler);
        secure.start();
        tunnel = new ServerSocket(0, 50, secure.getAddress().getAddress());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                acceptTunnels();
            }
        });
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            secure.stop(0);
            try {
                tunnel.close();
            } catch (IOException ignored) {
            }
            executor.shutdownNow();
            server = null;
        }
    }

    // Starts a server and points the JVM's http and https proxies at it; https connections trust its certificate.
    public static ApiServer startProxy() throws Exception {
        return new ApiServer().start().proxy();
    }

    // Points the JVM's proxies at this started server (again, after a restart moved its ports).
    public ApiServer proxy() throws IOException {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        System.setProperty("http.nonProxyHosts", "");
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        return this;
    }

    // A key and certificate for the API host, made once a run by the JDK's keytool; it serves and trusts them.
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            try {
                File dir = File.createTempFile("apistub", "");
                dir.delete();
                dir.mkdirs();
                File store = new File(dir, "api.p12");
                Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                        "-dname", "CN=" + API_HOST, "-ext", "SAN=dns:" + API_HOST, "-storetype", "PKCS12",
                        "-keystore", store.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                        .redirectErrorStream(true).start();
                readAll(p.getInputStream());
                if (p.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore ks = KeyStore.getInstance("PKCS12");
                InputStream in = new FileInputStream(store);
                ks.load(in, PASS);
                in.close();
                store.delete();
                dir.delete();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, PASS);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(ks);
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                tls = ctx;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    // The https proxy: each CONNECT gets "200" and its bytes are piped to and from the HTTPS server.
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                final Socket client = tunnel.accept();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputStream in = client.getInputStream();
                            int last = 0;
                            for (int c = in.read(); c != -1; c = in.read()) {
                                last = last << 8 | c;
                                if (last == 0x0d0a0d0a) {
                                    break;
                                }
                            }
                            OutputStream out = client.getOutputStream();
                            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                            out.flush();
                            final Socket target = new Socket(secure.getAddress().getAddress(), secure.getAddress().getPort());
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    pipe(client, target);
                                }
                            });
                            pipe(target, client);
                        } catch (IOException e) {
                            close(client);
                        }
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    // Stops the server and removes the proxy setting.
    public void stopProxy() {
        stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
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
            // The API host answers over HTTPS alone; image and download hosts stay plain HTTP.
            reply = ex instanceof HttpsExchange || HEADER_HOST.equalsIgnoreCase(host) || APK_HOST.equalsIgnoreCase(host)
                    ? dispatch(r) : Reply.text(403, "https only");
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
