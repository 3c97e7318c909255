// Stands in for the shop's back-end server (and the two WeChat OAuth calls the app makes): one
// handler for every host name the app calls, HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 with
// the self-signed certificate in stubs/server/tls. The JVM of the app finds it through the hosts
// file stubs/hosts (-Djdk.net.hosts.file) and trusts it through stubs/server/tls/trust.p12
// (-Djavax.net.ssl.trustStore, password "shopserver"). Each area of the shop is one class that
// registers its paths in register(); an unknown path answers 404 and is logged.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ShopServer {

    private ShopServer() {
    }

    /** Folder holding data/ and tls/; the project's stubs/server unless -Dshopserver.dir says otherwise. */
    public static final String DIR = System.getProperty("shopserver.dir", "stubs/server");
    /** Password of both stubs/server/tls/server.p12 and stubs/server/tls/trust.p12. */
    public static final String TLS_PASSWORD = "shopserver";

    /** Answers a request: a Map or List is sent as JSON, a Raw as it is, null as 404. */
    public interface Handler {
        Object handle(Req q) throws Exception;
    }

    /** A body sent as it is, e.g. an image. */
    public static final class Raw {
        final byte[] body;
        final String type;

        public Raw(byte[] body, String type) {
            this.body = body;
            this.type = type;
        }
    }

    private static final Map<String, Handler> routes = new HashMap<>();
    private static boolean started;

    /** Registers a path ("/cart/showCart"), or every path under a prefix ("/upload/*", see Req.tail). */
    public static void route(String path, Handler h) {
        if (routes.put(path, h) != null) throw new IllegalStateException("path registered twice: " + path);
    }

    private static void registerAreas() {
        route("/images/*", q -> file(q.tail));
        route("/upload/*", q -> raw(State.uploads.get("upload/" + q.tail), q.tail));
        Catalog.register();
        Account.register();
        Cart.register();
        Orders.register();
        CustomerService.register();
        Favourites.register();
        BuyNow.register();
        Reviews.register();
        AfterSales.register();
        WeChat.register();
        Addresses.register();
        Payments.register();
    }

    /** Starts the server once per JVM; later calls do nothing. Tests call it before they run the app. */
    public static synchronized void startOnce() {
        if (started) return;
        // The class may be loaded twice (e.g. by a test class loader and by the system one); only
        // one copy can own the ports, and tests must read the state of that copy.
        if (System.getProperties().putIfAbsent("shopserver.started", "yes") != null) {
            throw new IllegalStateException("the shop server was started by another copy of its classes in this JVM");
        }
        try {
            State.load(DIR);
            registerAreas();
            InetAddress lo = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", ShopServer::dispatch);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "shop-server");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
            }
            started = true;
            log("listening on http://127.0.0.1:80 and https://127.0.0.1:443");
        } catch (Exception e) {
            System.getProperties().remove("shopserver.started");
            throw new IllegalStateException("shop server did not start: " + e, e);
        }
    }

    public static void main(String[] args) {
        startOnce();
    }

    /** The last SMS code "sent" to a phone (the one written to the log), or null. */
    public static String lastSmsCode(String phone) {
        synchronized (State.LOCK) {
            return State.lastSms.get(phone);
        }
    }

    /** The code of the last captcha image the server drew (also written to the log). */
    public static String lastCaptcha() {
        synchronized (State.LOCK) {
            return State.lastCaptcha;
        }
    }

    public static void log(String msg) {
        System.out.println("[shop-server] " + msg);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(Paths.get(DIR, "tls", "server.p12").toFile())) {
            ks.load(in, TLS_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, TLS_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void dispatch(HttpExchange ex) {
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            int status = 200;
            byte[] out;
            String type = "application/json;charset=UTF-8";
            Req q;
            synchronized (State.LOCK) {
                q = new Req(ex, in);
                Handler h = find(q);
                Object r = h == null ? null : h.handle(q);
                if (r == null) {
                    status = 404;
                    out = "404 Not Found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                    log("404 " + q.method + " " + (ex.getHttpContext().getServer() instanceof HttpsServer ? "https" : "http")
                            + "://" + q.host + ex.getRequestURI() + (q.params.isEmpty() ? "" : " params " + q.params.keySet()));
                } else if (r instanceof Raw) {
                    out = ((Raw) r).body;
                    type = ((Raw) r).type;
                } else {
                    out = Json.write(r).getBytes(StandardCharsets.UTF_8);
                }
            }
            for (String c : q.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        } catch (Throwable e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            e.printStackTrace(System.out);
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    private static Handler find(Req q) {
        Handler h = routes.get(q.path);
        for (int cut = q.path.lastIndexOf('/'); h == null && cut > 0; cut = q.path.lastIndexOf('/', cut - 1)) {
            h = routes.get(q.path.substring(0, cut) + "/*");
            q.tail = q.path.substring(cut + 1);
        }
        return h;
    }

    private static Object file(String name) throws Exception {
        Path p = Paths.get(DIR, "data", "images", name).normalize();
        if (name.contains("..") || !Files.isRegularFile(p)) return null;
        return raw(Files.readAllBytes(p), name);
    }

    private static Object raw(byte[] data, String name) {
        if (data == null) return null;
        String n = name.toLowerCase();
        return new Raw(data, n.endsWith(".png") ? "image/png" : n.endsWith(".html") ? "text/html;charset=UTF-8" : "image/jpeg");
    }
}
