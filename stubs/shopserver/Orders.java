// Stands in for the backend's checkout and order calls: checkout_order_v10 turns the cart into an
// order (delivery charge from the area, discounts and promo code applied, wallet part deducted, slot
// booked, loyalty points earned) and empties the cart; get_myorders lists the orders; the order
// "PDF" link answers a receipt page.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.ok;
import static shopserver.ShopState.money;
import static shopserver.ShopState.num;
import static shopserver.ShopState.obj;
import static shopserver.ShopState.s;

final class Orders {
    private Orders() { }

    static void register(Map<String, ShopServer.Handler> h) {
        h.put("checkout_order_v10", Orders::checkout);
        h.put("get_myorders", Orders::myOrders);
    }

    /** payment_method codes the app sends (BaseActivity.PAY_METHOD_*), with the business rule flag that allows each. */
    static final String[][] METHODS = {
            {"1", "Cash on delivery", "الدفع عند الاستلام", "is_cod_show"},
            {"2", "KNET", "كي نت", "is_knet_show"},
            {"3", "Wallet", "المحفظة", "is_wallet_show"},
            {"4", "Wallet + KNET", "المحفظة + كي نت", "is_knet_show"},
            {"5", "Wallet + Cash on delivery", "المحفظة + الدفع عند الاستلام", "is_cod_show"},
            {"6", "Credit card", "بطاقة ائتمان", "is_credit_card_show"},
            {"7", "Wallet + Credit card", "المحفظة + بطاقة ائتمان", "is_credit_card_show"},
            {"8", "AMEX", "أمريكان إكسبريس", "is_amex_show"},
            {"9", "Wallet + AMEX", "المحفظة + أمريكان إكسبريس", "is_amex_show"}};

    static String[] method(String code) {
        for (String[] m : METHODS) if (m[0].equals(code)) return m;
        return null;
    }

    static boolean online(String code) { return List.of("2", "4", "6", "7", "8", "9").contains(code); }

    private static boolean walletPart(String code) { return List.of("3", "4", "5", "7", "9").contains(code); }

    private static boolean cash(String code) { return code.equals("1") || code.equals("5"); }

    private static JsonObject checkout(ShopState st, JsonObject p) {
        String txn = s(p, "transaction_id");
        if (!txn.isEmpty())
            for (JsonObject o : st.orders) if (s(o, "transaction_id").equals(txn)) return placed(st, o);
        if (online(s(p, "payment_method")))
            return fail("Please complete the payment on the payment page", "يرجى إتمام الدفع في صفحة الدفع");
        return place(st, p, "", "");
    }

    private static JsonObject placed(ShopState st, JsonObject o) {
        return ok("Your order has been placed", "تم استلام طلبك",
                obj("order_id", s(o, "id"), "customer_id", s(o, "customer_id"), "order_pdf_link", s(o, "order_pdf_file")));
    }

    /** Places the customer's cart as an order from checkout para (also used by a paid payment page). */
    static JsonObject place(ShopState st, JsonObject p, String paymentId, String tranId) {
        JsonObject c = st.customer(s(p, "user_id"));
        if (c == null) return fail("Please sign in to place your order", "يرجى تسجيل الدخول لإتمام الطلب");
        String id = s(c, "id");
        if (st.rule("show_stop_order_message").equals("1")) return fail(st.rule("stop_order_msg_en"), st.rule("stop_order_msg_ar"));
        String code = s(p, "payment_method");
        String[] m = method(code);
        if (m == null) return fail("Please choose a payment method", "يرجى اختيار طريقة الدفع");
        if (!st.rule(m[3]).equals("1") || (walletPart(code) && !st.rule("is_wallet_show").equals("1")))
            return fail("This payment method is not available", "طريقة الدفع هذه غير متاحة");
        if (st.cart(id).isEmpty()) return fail("Your cart is empty", "سلة التسوق فارغة");
        double subtotal = Cart.total(st, id);

        boolean pickup = !s(p, "pickup_order_slot_id").isEmpty();
        boolean express = s(p, "express_delivery").equals("1") && !pickup;
        JsonObject address = null, area = null;
        if (pickup) {
            if (!st.rule("is_pickup_order_slots_show").equals("1")) return fail("Pickup is not available right now", "الاستلام غير متاح حالياً");
            if (cash(code) && !st.rule("pickup_cod").equals("1")) return fail("Cash is not accepted for pickup orders", "الدفع النقدي غير متاح لطلبات الاستلام");
        } else {
            if (!st.rule("is_delivery_order").equals("1")) return fail("Delivery is not available right now", "التوصيل غير متاح حالياً");
            for (var e : c.getAsJsonArray("addresses")) if (s(e.getAsJsonObject(), "id").equals(s(p, "address_id"))) address = e.getAsJsonObject();
            if (address == null) return fail("Please choose a delivery address", "يرجى اختيار عنوان التوصيل");
            area = st.find("areas", "id", s(address, "area_id"));
            if (area == null || !s(area, "is_delivery").equals("1")) return fail("We do not deliver to this area yet", "لا نوصل إلى هذه المنطقة حالياً");
            if (cash(code) && !s(area, "cod").equals("1")) return fail("Cash on delivery is not available in this area", "الدفع عند الاستلام غير متاح في هذه المنطقة");
            if (express && !Slots.expressOpen(st, area)) return fail("Express delivery is not available right now", "التوصيل السريع غير متاح حالياً");
        }
        double minimum = pickup ? num(st.rule("pickup_minimum_order")) : num(area, "minimum_order");
        if (subtotal < minimum) return fail("The minimum order is " + money(minimum) + " KD", "الحد الأدنى للطلب " + money(minimum) + " د.ك");
        double delivery = pickup ? 0 : num(area, express ? "express_delivery_charge" : "delivery_charges");

        String slotId = express ? "" : s(p, pickup ? "pickup_order_slot_id" : "order_slot_id");
        String date = s(p, pickup ? "slot_pickup_date" : "slot_delivery_date");
        JsonObject booking = slotId.isEmpty() ? null : Slots.held(st, id, slotId, date);
        JsonObject slot = st.find("slots", "id", slotId);
        if (!slotId.isEmpty() && booking == null) {
            String why = Slots.unavailable(st, slot, date, id);
            if (why != null) return fail(why + ", please choose another slot", "هذا الموعد غير متاح، يرجى اختيار موعد آخر");
        }

        double discount = Cart.cartDiscount(st, subtotal), promoOff = 0;
        JsonObject promo = null;
        if (!s(p, "promo_code_id").isEmpty()) {
            promo = st.find("promo_codes", "id", s(p, "promo_code_id"));
            JsonObject err = Cart.promoError(st, promo, id, subtotal);
            if (err != null) return err;
            promoOff = Cart.promoDiscount(promo, subtotal);
        }
        double total = Math.max(0, Math.round((subtotal + delivery - discount - promoOff) * 1000) / 1000.0);
        double balance = num(c, "wallet_amount"), wallet = 0;
        if (code.equals("3")) {
            if (balance + 0.0005 < total) return fail("Your wallet balance is not enough for this order", "رصيد محفظتك لا يكفي لهذا الطلب");
            wallet = total;
        } else if (walletPart(code)) wallet = Math.min(balance, total);

        // Every check passed: the order is made from here on.
        String oid = st.nextId("order");
        String receipt = s(st.section("settings"), "receipt_prefix") + (10000 + Integer.parseInt(oid));
        if (!slotId.isEmpty()) {
            if (booking == null) booking = Slots.book(st, slot, date, id, "order", "0");
            booking.addProperty("kind", "order");
            booking.addProperty("order_id", oid);
        }
        Slots.release(st, id, "", "");
        JsonArray items = new JsonArray();
        for (JsonObject l : st.cart(id)) items.add(Cart.line(st, l));
        st.cart(id).clear();
        if (wallet > 0) st.walletMove(c, wallet, false, m[1], "Payment for order #" + receipt, "دفع الطلب رقم " + receipt, paymentId, tranId);
        if (promo != null) st.promoUses.add(obj("promo_code_id", s(promo, "id"), "customer_id", id, "order_id", oid));
        int points = (int) Math.floor(total * st.setting("loyalty_points_per_kd", 1));
        if (points > 0 && st.rule("is_loyalty_show").equals("1"))
            st.pointsMove(c, points, true, "Points for order #" + receipt, "نقاط الطلب رقم " + receipt);
        JsonObject order = obj("id", oid, "receipt_no", receipt, "customer_id", id, "order_date", ShopState.stamp(),
                "status", "Pending", "status_ar", "قيد الانتظار", "payment_method_code", code,
                "payment_method", m[1], "payment_method_ar", m[2], "sub_total", money(subtotal), "delivery_charges", money(delivery),
                "cart_discount", money(discount), "promo_discount", money(promoOff), "promo_code_id", promo == null ? "" : s(promo, "id"),
                "total_amount", money(total), "wallet_amount", money(wallet), "remaining_amount", money(total - wallet),
                "address_id", address == null ? "" : s(address, "id"), "area_id", area == null ? "" : s(area, "id"),
                "pickup", pickup ? "1" : "0", "express_delivery", express ? "1" : "0", "slot_id", slotId, "slot_date", slotId.isEmpty() ? "" : date,
                "comment", s(p, "comment"), "language", s(p, "language"), "transaction_id", paymentId, "items", items,
                "order_pdf_file", st.baseUrl + "orders/" + oid + ".pdf");
        st.orders.add(order);
        st.addMessage(id, "Order #" + receipt + " received", "We have received your order of " + money(total) + " KD and will let you know when it is on its way.", "Order");
        return placed(st, order);
    }

    private static JsonObject myOrders(ShopState st, JsonObject p) {
        if (st.customer(s(p, "user_id")) == null) return fail("Customer not found", "المستخدم غير موجود");
        List<JsonObject> mine = new ArrayList<>(st.ordersOf(s(p, "user_id")));
        Collections.reverse(mine);
        int size = Math.max(1, s(p, "pagesize").isEmpty() ? 10 : (int) num(p, "pagesize"));
        int page = Math.max(1, s(p, "page").isEmpty() ? 1 : (int) num(p, "page"));
        int pages = Math.max(1, (mine.size() + size - 1) / size);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            JsonObject o = mine.get(i);
            list.add(obj("id", s(o, "id"), "receipt_no", s(o, "receipt_no"), "order_date", s(o, "order_date"),
                    "total_amount", s(o, "total_amount"), "payment_method", s(o, "payment_method"),
                    "payment_method_ar", s(o, "payment_method_ar"), "status", s(o, "status"), "status_ar", s(o, "status_ar"),
                    "order_pdf_file", s(o, "order_pdf_file")));
        }
        return ok("", "", obj("total_pages", String.valueOf(pages), "current_page", String.valueOf(page), "date_offset", "0", "order", list));
    }

    /** What the order_pdf_link opens: a plain receipt. */
    static String receipt(ShopState st, String id) {
        JsonObject o = null;
        for (JsonObject x : st.orders) if (s(x, "id").equals(id)) o = x;
        if (o == null) return "<html><body><p>Order not found</p></body></html>";
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Order ").append(s(o, "receipt_no"))
                .append("</title></head><body><h1>Order #").append(s(o, "receipt_no")).append("</h1><p>").append(s(o, "order_date"))
                .append("</p><table>");
        for (var e : o.getAsJsonArray("items")) {
            JsonObject l = e.getAsJsonObject();
            b.append("<tr><td>").append(esc(s(l, "product_name"))).append(" (").append(esc(s(l, "unit"))).append(")</td><td>")
                    .append(s(l, "quantity")).append(" x ").append(s(l, "price")).append("</td><td>").append(s(l, "sub_total")).append("</td></tr>");
        }
        for (String[] r : new String[][]{{"Subtotal", "sub_total"}, {"Delivery", "delivery_charges"}, {"Discount", "cart_discount"},
                {"Promo code", "promo_discount"}, {"Total", "total_amount"}, {"Paid from wallet", "wallet_amount"}, {"To pay", "remaining_amount"}})
            b.append("<tr><td colspan=\"2\">").append(r[0]).append("</td><td>").append(s(o, r[1])).append(" KD</td></tr>");
        return b.append("</table><p>Payment: ").append(esc(s(o, "payment_method"))).append("</p></body></html>").toString();
    }

    static String esc(String t) { return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
