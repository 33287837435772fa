// Stands in for the app's backend (the one JSON-RPC endpoint .../admin/rest/server/ the app POSTs
// {"request": name, "para": {...}} to), plus the KNET/card/AMEX payment pages, the IP lookup and the
// order receipt and image URLs its answers point at. A small JDK HttpServer on a loopback port.
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static shopserver.ShopState.obj;
import static shopserver.ShopState.s;

public final class ShopServer {
    /** One RPC handler: the shop's state and the call's para in, the whole answer out. */
    interface Handler { JsonObject handle(ShopState st, JsonObject para); }

    private final ShopState state;
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    private ShopServer(ShopState state) {
        this.state = state;
        Startup.register(handlers);
        Account.register(handlers);
        Catalogue.register(handlers);
        Cart.register(handlers);
        Slots.register(handlers);
        Orders.register(handlers);
        Wallet.register(handlers);
        Loyalty.register(handlers);
        Inbox.register(handlers);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with state seeded from shop-data.json. */
    public static ShopServer start(int port) { return start(port, null); }

    /** As start(port), seeding from the given data file instead. */
    public static ShopServer start(int port, String dataFile) {
        ShopServer s = new ShopServer(ShopState.load(dataFile));
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port + ": " + e, e);
        }
        s.http.createContext("/", s::serve);
        s.pool = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.pool);
        s.http.start();
        s.state.baseUrl = s.baseUrl();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /** http://127.0.0.1:PORT/ ; the RPC route is baseUrl() + "admin/rest/server/". */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The shop's state, for tests to read (customers, carts, orders, bookings...) or to change. */
    public ShopState state() { return state; }

    /** The next payment page this customer loads answers paid (once), and only then is the order placed. */
    public void markPaid(String customerId) {
        synchronized (state) { state.paidMarks.add(customerId); }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        ShopServer s = start(port, args.length > 1 ? args[1] : null);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("shopserver listening on " + s.baseUrl() + " (RPC: " + s.baseUrl() + "admin/rest/server/)");
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/admin/rest/server/") || path.endsWith("/admin/rest/server")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", rpc(body).toString());
            } else if (path.startsWith("/payment/")) {
                synchronized (state) { send(ex, 200, "text/html; charset=utf-8", Payments.page(state, path, ex.getRequestURI().getRawQuery())); }
            } else if (path.equals("/json") || path.startsWith("/json/")) {
                JsonObject ip = state.section("ip_lookup").deepCopy();
                ip.addProperty("query", ex.getRemoteAddress().getAddress().getHostAddress());
                send(ex, 200, "application/json; charset=utf-8", ip.toString());
            } else if (path.startsWith("/orders/")) {
                synchronized (state) { send(ex, 200, "text/html; charset=utf-8", Orders.receipt(state, path.substring(8).replace(".pdf", ""))); }
            } else if (path.startsWith("/images/")) {
                byte[] png = Payments.image(path.substring(8));
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                try (OutputStream o = ex.getResponseBody()) { o.write(png); }
            } else {
                send(ex, 404, "application/json; charset=utf-8", fail("Not found: " + path, "غير موجود").toString());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "server error: " + e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** One call: parse, dispatch on request (any case), answer the envelope; never throws. */
    JsonObject rpc(String body) {
        String name;
        JsonObject para, reply;
        try {
            JsonObject call = JsonParser.parseString(body).getAsJsonObject();
            name = s(call, "request");
            JsonElement p = call.get("para");
            para = p == null || p.isJsonNull() ? new JsonObject()
                    : p.isJsonPrimitive() ? JsonParser.parseString(p.getAsString()).getAsJsonObject() : p.getAsJsonObject();
        } catch (RuntimeException e) {
            System.out.println("[shopserver] unreadable call: " + e.getMessage());
            return fail("Bad request: the body is not {\"request\": ..., \"para\": {...}}", "طلب غير صالح");
        }
        Handler h = handlers.get(name.toLowerCase(Locale.ROOT));
        try {
            synchronized (state) {
                // logout is how the app ends a blocked customer's session, so it is answered as usual.
                JsonObject blocked = name.equalsIgnoreCase("logout") ? null : blocked(para);
                reply = h == null ? fail("Unknown request: " + name, "طلب غير معروف: " + name)
                        : blocked != null ? blocked : h.handle(state, para);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = fail("Server error in " + name + ": " + e, "خطأ في الخادم");
        }
        System.out.println("[shopserver] " + name + " -> " + s(reply, "status") + " " + s(reply, "message"));
        return reply;
    }

    /** A blocked customer gets is_blocked "2" on every call (the app then logs out). */
    private JsonObject blocked(JsonObject para) {
        String id = s(para, "user_id").isEmpty() ? s(para, "customer_id") : s(para, "user_id");
        JsonObject c = state.customer(id);
        if (c == null || !s(c, "is_blocked").equals("1")) return null;
        JsonObject r = fail("Your account is blocked. Please contact us.", "تم حظر حسابك. يرجى التواصل معنا.");
        r.addProperty("is_blocked", "2");
        return r;
    }

    // ---- the envelope every answer carries ----

    static JsonObject ok(String en, String ar) {
        return obj("status", "0", "message", en, "message_ar", ar, "is_blocked", "0", "is_close", "0");
    }

    static JsonObject ok(String en, String ar, JsonElement data) {
        JsonObject r = ok(en, ar);
        r.add("data", data);
        return r;
    }

    static JsonObject fail(String en, String ar) {
        return obj("status", "1", "message", en, "message_ar", ar, "is_blocked", "0", "is_close", "0");
    }
}
