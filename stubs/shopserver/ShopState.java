// Stands in for the backend's database: everything the shop knows, in memory, seeded from
// shop-data.json (catalogue, areas, slots, rules, pages, one customer) and changed by the calls.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ShopState {
    static final ZoneId KUWAIT = ZoneId.of("Asia/Kuwait");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    static final Gson GSON = new Gson();

    /** The one business rule set; a test may change a flag: state.businessRule.put("is_cod_show", "0"). */
    public final Map<String, Object> businessRule;
    /** The seed file as read (catalogue, areas, slots, promo codes, pages...). */
    public final JsonObject data;
    /** Customers with their "addresses", "wallet_amount", "loyalty_points", "password"... */
    public final List<JsonObject> customers = new ArrayList<>();
    /** Cart lines by owner: a customer id, or the device id for guests. */
    public final Map<String, List<JsonObject>> carts = new LinkedHashMap<>();
    /** Favourite product ids by owner (customer id or device id). */
    public final Map<String, Set<String>> favourites = new LinkedHashMap<>();
    /** Slot bookings: kind "pre" (held for a user until it expires or is released) or "order". */
    public final List<JsonObject> bookings = new ArrayList<>();
    public final List<JsonObject> orders = new ArrayList<>();
    public final List<JsonObject> walletHistory = new ArrayList<>();
    public final List<JsonObject> loyaltyHistory = new ArrayList<>();
    public final List<JsonObject> redemptions = new ArrayList<>();
    public final List<JsonObject> messages = new ArrayList<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    /** OTP requests: request_id, mobile, otp, state (sent, verified, cancelled). */
    public final List<JsonObject> otps = new ArrayList<>();
    /** Mobiles whose OTP was verified. */
    public final Set<String> verifiedMobiles = new LinkedHashSet<>();
    /** Payment page loads: id, kind, purpose, customer_id, status (pending, captured, failed, cancelled). */
    public final List<JsonObject> payments = new ArrayList<>();
    /** Promo code uses: promo_code_id, customer_id, order_id. */
    public final List<JsonObject> promoUses = new ArrayList<>();
    /** Customers whose next payment page answers paid (set by ShopServer.markPaid). */
    final Set<String> paidMarks = new LinkedHashSet<>();

    String baseUrl = "http://127.0.0.1/";
    private final Map<String, Integer> counters = new HashMap<>();

    ShopState(JsonObject seed) {
        data = seed;
        businessRule = GSON.fromJson(seed.get("business_rule"), new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
        for (JsonElement e : seed.getAsJsonArray("customers")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (!c.has("modified")) c.addProperty("modified", s(c, "created"));
            customers.add(c);
            bump("customer", c.get("id").getAsString());
            for (JsonElement a : c.getAsJsonArray("addresses")) bump("address", a.getAsJsonObject().get("id").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("id", nextId("message"));
            m.addProperty("hadread", false);
            messages.add(m);
        }
    }

    /** Reads /shopserver/shop-data.json from the class path, else the given file, else stubs/shopserver/shop-data.json. */
    static ShopState load(String path) {
        try {
            if (path != null) return new ShopState(parse(Files.newInputStream(Path.of(path))));
            InputStream in = ShopState.class.getResourceAsStream("/shopserver/shop-data.json");
            if (in == null) {
                Path beside = Path.of("stubs", "shopserver", "shop-data.json");
                in = Files.newInputStream(Files.exists(beside) ? beside : Path.of("shop-data.json"));
            }
            return new ShopState(parse(in));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read shop-data.json: " + e, e);
        }
    }

    private static JsonObject parse(InputStream in) throws Exception {
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ---- ids and time ----

    synchronized String nextId(String kind) {
        int n = counters.merge(kind, 1, Integer::sum);
        return String.valueOf(n);
    }

    private void bump(String kind, String id) {
        try { counters.merge(kind, Integer.parseInt(id), Math::max); } catch (NumberFormatException ignored) { }
    }

    static ZonedDateTime now() { return ZonedDateTime.now(KUWAIT); }

    static String stamp() { return now().format(STAMP); }

    // ---- small JSON helpers ----

    static String s(JsonObject o, String key) {
        if (o == null) return "";
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(String v) {
        try { return v == null || v.isBlank() ? 0 : Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static double num(JsonObject o, String key) { return num(s(o, key)); }

    static String money(double v) { return String.format(Locale.ENGLISH, "%.3f", Math.round(v * 1000) / 1000.0); }

    /** obj("k", v, ...): values are Strings, Numbers, Booleans or JsonElements. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) o.add(k, null);
        else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else o.addProperty(k, v.toString());
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = data.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsJsonObject());
        return out;
    }

    JsonObject find(String listKey, String idKey, String id) {
        for (JsonObject o : list(listKey)) if (s(o, idKey).equals(id)) return o;
        return null;
    }

    JsonObject section(String key) {
        JsonElement e = data.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    int setting(String key, int fallback) {
        String v = s(section("settings"), key);
        return v.isEmpty() ? fallback : (int) num(v);
    }

    String rule(String key) {
        Object v = businessRule.get(key);
        return v == null ? "" : v instanceof Double && (Double) v % 1 == 0 ? String.valueOf(((Double) v).intValue()) : v.toString();
    }

    /** File names in the data become URLs served by this stand-in under /images/. */
    String image(String name) {
        if (name == null || name.isEmpty() || name.startsWith("http")) return name == null ? "" : name;
        return baseUrl + "images/" + name;
    }

    // ---- customers, carts ----

    public synchronized JsonObject customer(String id) {
        if (id == null || id.isEmpty()) return null;
        for (JsonObject c : customers) if (s(c, "id").equals(id)) return c;
        return null;
    }

    public synchronized JsonObject customerByEmail(String email) {
        for (JsonObject c : customers) if (s(c, "email").equalsIgnoreCase(email.trim())) return c;
        return null;
    }

    public synchronized JsonObject customerByMobile(String mobile) {
        String m = mobile(mobile);
        if (m.isEmpty()) return null;
        for (JsonObject c : customers) if (mobile(s(c, "mobile_phone")).equals(m)) return c;
        return null;
    }

    /** Digits only, without a leading 00 or the 965 country code, so "+965 5000 0001" matches "50000001". */
    static String mobile(String raw) {
        String d = raw == null ? "" : raw.replaceAll("[^0-9]", "");
        if (d.startsWith("00")) d = d.substring(2);
        if (d.startsWith("965") && d.length() == 11) d = d.substring(3);
        return d;
    }

    public synchronized List<JsonObject> cart(String owner) {
        return carts.computeIfAbsent(owner == null ? "" : owner, k -> new ArrayList<>());
    }

    public synchronized List<JsonObject> ordersOf(String customerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders) if (s(o, "customer_id").equals(customerId)) out.add(o);
        return out;
    }

    void addMessage(String customerId, String subject, String text, String type) {
        messages.add(obj("id", nextId("message"), "customer_id", customerId, "subject", subject, "message", text,
                "type", type, "created", stamp(), "hadread", false));
    }

    /**
     * Changes a customer's wallet and records the movement (account_flag "0" credit, "1" debit). PaymentId and
     * TransId are null where no payment page made it: the app takes any other value for a prepaid-card purchase.
     */
    void walletMove(JsonObject c, double amount, boolean credit, String method, String en, String ar, String paymentId, String transId) {
        double balance = num(c, "wallet_amount") + (credit ? amount : -amount);
        c.addProperty("wallet_amount", money(balance));
        walletHistory.add(obj("id", nextId("wallet"), "customer_id", s(c, "id"), "user_id", s(c, "id"),
                "wallet_amount", money(amount), "base_ammount", money(amount), "remaining_balance", money(balance),
                "account_flag", credit ? "0" : "1", "method", method, "description", en, "description_ar", ar,
                "PaymentId", paymentId.isEmpty() ? null : paymentId, "TransId", transId.isEmpty() ? null : transId, "created", stamp()));
    }

    /** Changes a customer's loyalty points and records it (l_flag "0" earned, "1" spent). */
    void pointsMove(JsonObject c, int points, boolean earned, String en, String ar) {
        int balance = (int) num(c, "loyalty_points") + (earned ? points : -points);
        c.addProperty("loyalty_points", String.valueOf(balance));
        loyaltyHistory.add(obj("id", nextId("loyalty"), "customer_id", s(c, "id"), "l_points", String.valueOf(points),
                "l_flag", earned ? "0" : "1", "description", en, "description_ar", ar, "created", stamp()));
    }

    static JsonPrimitive str(String v) { return new JsonPrimitive(v == null ? "" : v); }
}
