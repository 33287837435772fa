// Stands in for the billing gateway pages the app opens in a WebView (KNET, card and AMEX, for
// orders and for prepaid-card top-ups) and for the product image host. Each page load records a
// payment; the page's text is the JSON the app reads after the load (KnetPaymentModel). It answers
// unpaid (status "1", Result "NOT CAPTURED") unless the test called ShopServer.markPaid for that
// customer; only then is the order placed (or the prepaid card credited to the wallet).
package shopserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import javax.imageio.ImageIO;

import static shopserver.ShopState.num;
import static shopserver.ShopState.obj;
import static shopserver.ShopState.s;

final class Payments {
    private Payments() { }

    /** GET /payment/{knet|card|amex}/{buy|prepaid}?query : the gateway's final page. */
    static String page(ShopState st, String path, String rawQuery) {
        String[] parts = path.split("/");
        String kind = parts.length > 2 ? parts[2] : "", purpose = parts.length > 3 ? parts[3].replace(".php", "") : "";
        Map<String, String> q = query(rawQuery);
        String customer = q.getOrDefault("customer_id", "");
        String paymentId = digits(15), tranId = digits(15), ref = digits(12), auth = digits(6);
        JsonObject pay = obj("id", st.nextId("payment"), "kind", kind, "purpose", purpose, "customer_id", customer,
                "PaymentID", paymentId, "TranID", tranId, "status", "pending", "created", ShopState.stamp(),
                "query", ShopState.GSON.toJsonTree(q));
        st.payments.add(pay);
        String amount = q.getOrDefault("remaining_amount", q.getOrDefault("base_amount", ""));
        JsonObject reply;
        if (!kind.matches("knet|card|amex") || !purpose.matches("buy|prepaid")) {
            reply = answer("1", "Unknown payment page", "صفحة دفع غير معروفة", customer, "", "", "NOT CAPTURED");
        } else if (!st.paidMarks.remove(customer)) {
            reply = answer("1", "The payment was not completed", "لم تكتمل عملية الدفع", customer, "", "", "NOT CAPTURED");
        } else if (purpose.equals("buy")) {
            JsonObject para = new JsonObject();
            q.forEach(para::addProperty);
            para.addProperty("user_id", customer);
            if (!q.containsKey("total_amount")) para.addProperty("total_amount", q.getOrDefault("order_amount", ""));
            para.addProperty("comment", comment(q.getOrDefault("comment", "")));
            JsonObject placed = Orders.online(q.getOrDefault("payment_method", ""))
                    ? Orders.place(st, para, paymentId, tranId)
                    : ShopServer.fail("This payment method is not paid online", "طريقة الدفع هذه لا تتم عبر الإنترنت");
            if (s(placed, "status").equals("0")) {
                JsonObject d = placed.getAsJsonObject("data");
                JsonObject order = null;
                for (JsonObject o : st.orders) if (s(o, "id").equals(s(d, "order_id"))) order = o;
                amount = s(order, "remaining_amount");
                pay.addProperty("status", "captured");
                pay.addProperty("order_id", s(d, "order_id"));
                reply = answer("0", "Payment successful, your order has been placed", "تم الدفع بنجاح وتم استلام طلبك",
                        customer, s(d, "order_id"), s(d, "order_pdf_link"), "CAPTURED");
            } else {
                pay.addProperty("status", "failed");
                reply = answer("1", s(placed, "message"), s(placed, "message_ar"), customer, "", "", "NOT CAPTURED");
            }
        } else {
            JsonObject c = st.customer(customer);
            JsonObject card = st.find("prepaid_cards", "id", q.getOrDefault("p_id", ""));
            if (c == null || card == null || !s(card, "status").equals("1")) {
                pay.addProperty("status", "failed");
                reply = answer("1", "This prepaid card is not available", "هذه البطاقة غير متاحة", customer, "", "", "NOT CAPTURED");
            } else {
                st.walletMove(c, num(card, "credit_amount"), true, kind.toUpperCase(), "Prepaid card: " + s(card, "name"),
                        "بطاقة مسبقة الدفع: " + s(card, "name_ar"), paymentId, tranId);
                st.addMessage(customer, "Wallet topped up", "Your wallet was credited with " + s(card, "credit_amount") + " KD.", "Wallet");
                amount = s(card, "base_amount");
                pay.addProperty("status", "captured");
                reply = answer("0", "Your wallet has been topped up", "تم شحن محفظتك", customer, "", "", "CAPTURED");
            }
        }
        reply.getAsJsonObject("data").add("transaction", obj("amt", amount, "Auth", auth, "PaymentID", paymentId,
                "PostDate", ShopState.now().format(java.time.format.DateTimeFormatter.ofPattern("MMdd")), "Ref", ref,
                "Result", s(reply, "result"), "TrackID", s(pay, "id"), "TranID", tranId));
        reply.remove("result");
        // Gson's default writer escapes <, >, & and = in strings, so the JSON text is safe inside the page.
        // The app parses the page's whole text as that JSON, so the page has no other text (no title).
        return "<html><head><meta charset=\"utf-8\"></head><body>"
                + ShopState.GSON.toJson(reply) + "</body></html>";
    }

    private static JsonObject answer(String status, String en, String ar, String customer, String orderId, String pdf, String result) {
        return obj("status", status, "message", en, "message_ar", ar, "is_blocked", "0", "result", result,
                "data", obj("customer_id", customer, "order_id", orderId, "order_pdf_link", pdf));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            // The app appends values without URL-encoding them, so a '+' is kept as it is.
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The app sends the order comment Base64-encoded in the payment URLs. */
    private static String comment(String b64) {
        try {
            return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return b64;
        }
    }

    private static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(ThreadLocalRandom.current().nextInt(i == 0 ? 1 : 0, 10));
        return b.toString();
    }

    private static final Map<String, byte[]> IMAGES = new LinkedHashMap<>();

    /** A plain coloured square for any image name the data uses. */
    static synchronized byte[] image(String name) {
        return IMAGES.computeIfAbsent(name, n -> {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((n.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }
}
