// Stand-in backend for the freight app (package server): JDK HttpServer + org.json, data in memory (Store).
// Routes: exact path → handler, then prefix routes (CONST + id). Handlers return `data`, which is wrapped as
// {"code":0,"msg":"ok","data":...}; a Reply is sent as written; an ApiError becomes {"code","msg"[,"data"]}.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FreightServer {
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    public static FreightServer start(int port) throws IOException {
        FreightServer s = new FreightServer();
        s.registerAll();
        s.http = HttpServer.create(new InetSocketAddress(port), 0);
        s.http.createContext("/", s::serve);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "freight-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        System.out.println("[server] listening on http://localhost:" + s.port() + " (" + s.routes.size() + " routes, " + s.prefixes.size() + " prefix routes)");
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(System.getProperty("server.port", "18080")));
    }

    private void registerAll() {
        // Endpoint groups: one register call per file.
        SpecialApi.register(this);
        Push.register(this);
        AccountApi.register(this);
        ProfileApi.register(this);
        GoodsApi.register(this);
        WaybillApi.register(this);
        VehicleApi.register(this);
        WalletApi.register(this);
        InvoiceApi.register(this);
        NavigationApi.register(this);
        MiscApi.register(this);
        ImRelay.register(this);
    }

    /** An exact route. */
    public void route(String path, Handler h) {
        if (routes.put(path, h) != null) throw new IllegalStateException("route twice: " + path);
    }

    /** A prefix route: path + ["/"] + id, tried after the exact routes; the id is in Req.rest. */
    public void prefix(String path, Handler h) {
        prefixes.put(path.endsWith("/") ? path.substring(0, path.length() - 1) : path, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery(), false);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
                params.putAll(parse(new String(body, StandardCharsets.UTF_8), true));
            Handler h = routes.get(path);
            String rest = "";
            if (h == null) {
                for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                    String p = e.getKey();
                    if (path.startsWith(p) && path.length() > p.length()) {
                        String id = decode(path.substring(p.length()), false);
                        if (id.startsWith("/")) id = id.substring(1);
                        if (id.isEmpty()) continue;
                        h = e.getValue();
                        rest = id;
                        break;
                    }
                }
            }
            if (h == null) {
                reply = Reply.json(J.o("code", 404, "msg", "接口不存在: " + path));
            } else {
                String host = ex.getRequestHeaders().getFirst("Host");
                Req r = new Req(ex.getRequestMethod(), path, params, body, store, "http://" + (host == null ? "localhost:" + port() : host));
                r.rest = rest;
                Object out;
                synchronized (store) {
                    out = h.handle(r);
                }
                reply = out instanceof Reply ? (Reply) out : Reply.ok("ok", out);
            }
        } catch (ApiError e) {
            reply = Reply.json(J.o("code", e.code, "msg", e.getMessage(), "data", e.data));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(J.o("code", 500, "msg", "服务器错误: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** k=v&k=v; the app's GET queries are built by hand, so '+' stays '+' there (form bodies: '+' is a space). */
    static Map<String, String> parse(String raw, boolean plusIsSpace) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(decode(k, plusIsSpace), decode(v, plusIsSpace));
        }
        return m;
    }

    /** Percent-decoding as UTF-8; a '%' not followed by two hex digits is kept as is. */
    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < in.length; i++) {
            byte c = in[i];
            if (c == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
                b.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                b.write(' ');
            } else {
                b.write(c);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }
}
