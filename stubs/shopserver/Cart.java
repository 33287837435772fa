// Stands in for the backend's cart calls: count, details (and the reset after a payment page
// closes), add or change a line, delete a line, the cart discount rules and promo codes.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.ok;
import static shopserver.ShopState.money;
import static shopserver.ShopState.num;
import static shopserver.ShopState.obj;
import static shopserver.ShopState.s;

final class Cart {
    private Cart() { }

    static void register(Map<String, ShopServer.Handler> h) {
        h.put("get_cart_count", Cart::count);
        h.put("get_cart_details_v9", (st, p) -> ok("", "", details(st, Catalogue.owner(p))));
        h.put("reset_cart_items_flag", Cart::reset);
        h.put("add_to_cart_v9", Cart::add);
        h.put("delete_cart", Cart::delete);
        h.put("get_cart_discount_v3", Cart::discount);
        h.put("apply_promo_code", Cart::applyPromo);
    }

    // ---- lines and totals ----

    /** CartDetailsItem for one stored line; prices come from the catalogue as it is now. */
    static JsonObject line(ShopState st, JsonObject l) {
        String name, nameAr, image, unit, unitAr, originEn = "", originAr = "";
        double price;
        if (!s(l, "bundle_id").isEmpty()) {
            JsonObject b = st.find("bundles", "id", s(l, "bundle_id"));
            name = s(b, "name"); nameAr = s(b, "name_ar"); image = st.image(s(b, "image"));
            unit = "Bundle"; unitAr = "باقة"; price = num(b, "price");
        } else {
            JsonObject p = st.find("products", "p_id", s(l, "product_id"));
            JsonObject t = Catalogue.saleType(p, s(l, "product_unit_id"));
            name = s(p, "name"); nameAr = s(p, "name_ar"); image = st.image(s(p, "image"));
            unit = s(t, "unit_type"); unitAr = s(t, "unit_type_ar"); originEn = s(p, "origin"); originAr = s(p, "origin_ar");
            price = s(l, "is_promotion").equals("1") ? num(st.find("promotions", "id", s(l, "promotion_id")), "price") : num(t, "price");
        }
        double qty = num(l, "quantity");
        return obj("id", s(l, "id"), "product_id", s(l, "product_id"), "product_unit_id", s(l, "product_unit_id"),
                "product_name", name, "product_name_ar", nameAr, "product_image", image, "unit", unit, "unit_ar", unitAr,
                "origin_en", originEn, "origin_ar", originAr, "quantity", s(l, "quantity"), "price", money(price),
                "sub_total", money(price * qty), "is_promotion", s(l, "is_promotion").equals("1") ? 1 : 0,
                "comment", s(l, "comment"), "bundle_id", s(l, "bundle_id"));
    }

    static double total(ShopState st, String owner) {
        double t = 0;
        for (JsonObject l : st.cart(owner)) t += num(line(st, l), "sub_total");
        return t;
    }

    static JsonObject details(ShopState st, String owner) {
        JsonArray lines = new JsonArray();
        for (JsonObject l : st.cart(owner)) lines.add(line(st, l));
        return obj("payment_methods", s(st.section("settings"), "payment_methods"), "total_amount", money(total(st, owner)), "cart_details", lines);
    }

    /** On sign-in or sign-up the device's guest cart and favourites join the customer's. */
    static void mergeGuest(ShopState st, String deviceId, String customerId) {
        if (deviceId.isEmpty() || deviceId.equals(customerId)) return;
        List<JsonObject> mine = st.cart(customerId);
        for (JsonObject l : st.cart(deviceId)) {
            JsonObject same = find(mine, l);
            if (same == null) mine.add(l);
            else same.addProperty("quantity", qty(num(same, "quantity") + num(l, "quantity")));
        }
        st.carts.remove(deviceId);
        var favs = st.favourites.remove(deviceId);
        if (favs != null) st.favourites.computeIfAbsent(customerId, k -> new LinkedHashSet<>()).addAll(favs);
    }

    private static JsonObject find(List<JsonObject> cart, JsonObject l) {
        for (JsonObject x : cart)
            if (s(x, "product_id").equals(s(l, "product_id")) && s(x, "product_unit_id").equals(s(l, "product_unit_id"))
                    && s(x, "bundle_id").equals(s(l, "bundle_id")) && s(x, "is_promotion").equals(s(l, "is_promotion")))
                return x;
        return null;
    }

    private static String qty(double q) { return q == Math.rint(q) ? String.valueOf((long) q) : String.valueOf(q); }

    private static boolean set(String v) { return !v.isEmpty() && !v.equals("0"); }

    // ---- calls ----

    /** The app also asks get_cart_count for the inbox badge, with customer_id and no user_id: that answers the unread count. */
    private static JsonObject count(ShopState st, JsonObject p) {
        if (s(p, "user_id").isEmpty() && !s(p, "customer_id").isEmpty()) return ok("", "", new com.google.gson.JsonPrimitive(Inbox.unread(st, s(p, "customer_id"))));
        return ok("", "", obj("cart_count", String.valueOf(st.cart(Catalogue.owner(p)).size())));
    }

    /** The app sends this when a payment page closes: payments left open are cancelled. */
    private static JsonObject reset(ShopState st, JsonObject p) {
        String owner = Catalogue.owner(p);
        for (JsonObject pay : st.payments)
            if (s(pay, "customer_id").equals(owner) && s(pay, "status").equals("pending")) pay.addProperty("status", "cancelled");
        return ok("", "", details(st, owner));
    }

    private static JsonObject add(ShopState st, JsonObject p) {
        String owner = Catalogue.owner(p);
        String pid = s(p, "product_id"), unit = s(p, "product_unit_id"), promo = s(p, "promotion_id"), bundle = s(p, "bundle_id");
        if (set(promo)) {
            JsonObject pr = st.find("promotions", "id", promo);
            if (pr == null || !s(pr, "status").equals("1")) return fail("This offer has ended", "انتهى هذا العرض");
            pid = s(pr, "product_id");
            unit = s(pr, "product_unit_id");
        }
        if (set(bundle)) {
            JsonObject b = st.find("bundles", "id", bundle);
            if (b == null || !s(b, "status").equals("1")) return fail("This bundle is not available", "هذه الباقة غير متوفرة");
            pid = "";
            unit = "";
        } else {
            JsonObject prod = st.find("products", "p_id", pid);
            if (prod == null || !s(prod, "status").equals("1")) return fail("Product not found", "المنتج غير موجود");
            if (!s(prod, "p_availability").equals("1")) return fail("This product is out of stock", "هذا المنتج غير متوفر حالياً");
            if (Catalogue.saleType(prod, unit) == null) return fail("Please choose a size", "يرجى اختيار الحجم");
        }
        double q = s(p, "quantity").isEmpty() ? 1 : num(p, "quantity");
        JsonObject l = obj("product_id", pid, "product_unit_id", unit, "bundle_id", set(bundle) ? bundle : "",
                "promotion_id", set(promo) ? promo : "", "is_promotion", set(promo) ? "1" : "0");
        List<JsonObject> cart = st.cart(owner);
        JsonObject same = find(cart, l);
        if (q <= 0) {
            if (same != null) cart.remove(same);
        } else {
            if (same == null) {
                l.addProperty("id", st.nextId("cart_item"));
                cart.add(l);
                same = l;
            }
            same.addProperty("quantity", qty(q));
            same.addProperty("comment", s(p, "comment"));
        }
        return ok("Your cart has been updated", "تم تحديث سلة التسوق", obj("cart_count", String.valueOf(cart.size()), "success", true));
    }

    private static JsonObject delete(ShopState st, JsonObject p) {
        String owner = Catalogue.owner(p);
        List<JsonObject> cart = st.cart(owner);
        boolean removed = false;
        for (Iterator<JsonObject> it = cart.iterator(); it.hasNext(); )
            if (s(it.next(), "id").equals(s(p, "cart_item_id"))) { it.remove(); removed = true; }
        if (!removed) return fail("This item is not in your cart", "هذا المنتج غير موجود في السلة");
        return ok("Item removed from your cart", "تمت إزالة المنتج من السلة",
                obj("cart_count", String.valueOf(cart.size()), "cart_amount", money(total(st, owner)), "success", true));
    }

    /** The best cart_discounts rule the amount reaches, or null. */
    static JsonObject discountRule(ShopState st, double amount) {
        JsonObject best = null;
        for (JsonObject r : st.list("cart_discounts"))
            if (amount >= num(r, "min_amount") && (best == null || num(r, "min_amount") > num(best, "min_amount"))) best = r;
        return best;
    }

    static double cartDiscount(ShopState st, double amount) {
        JsonObject r = discountRule(st, amount);
        return r == null ? 0 : Math.round(amount * num(r, "percentage") * 10) / 1000.0;
    }

    private static JsonObject discount(ShopState st, JsonObject p) {
        String owner = Catalogue.owner(p);
        double amount = st.cart(owner).isEmpty() ? num(p, "total_amount") : total(st, owner);
        JsonObject r = discountRule(st, amount);
        double d = cartDiscount(st, amount);
        // total_amount is the cart's amount before the discount: the app takes the discount off it itself.
        return ok("", "", obj("discount", money(d), "total_amount", money(amount), "success", d > 0,
                "discount_message", s(r, "message_en"), "discount_message_ar", s(r, "message_ar")));
    }

    /** Why a promo code cannot apply to this customer and amount, or null when it can. */
    static JsonObject promoError(ShopState st, JsonObject promo, String customerId, double amount) {
        if (promo == null || !s(promo, "status").equals("1")) return fail("This promo code is not valid", "رمز الخصم غير صالح");
        if (ShopState.now().toLocalDate().toString().compareTo(s(promo, "expiry")) > 0) return fail("This promo code has expired", "انتهت صلاحية رمز الخصم");
        if (amount < num(promo, "min_order"))
            return fail("This promo code needs an order of at least " + s(promo, "min_order") + " KD", "يتطلب رمز الخصم طلباً بقيمة " + s(promo, "min_order") + " د.ك على الأقل");
        long used = st.promoUses.stream().filter(u -> s(u, "promo_code_id").equals(s(promo, "id")) && s(u, "customer_id").equals(customerId)).count();
        if (used >= (long) num(promo, "uses_per_customer")) return fail("You have already used this promo code", "لقد استخدمت رمز الخصم هذا من قبل");
        return null;
    }

    static double promoDiscount(JsonObject promo, double amount) {
        double d = s(promo, "discount_type").equals("percentage") ? amount * num(promo, "discount") / 100 : num(promo, "discount");
        double max = num(promo, "max_discount");
        return Math.round(Math.min(max > 0 ? Math.min(d, max) : d, amount) * 1000) / 1000.0;
    }

    private static JsonObject applyPromo(ShopState st, JsonObject p) {
        JsonObject promo = null;
        for (JsonObject x : st.list("promo_codes")) if (s(x, "promo_code").equalsIgnoreCase(s(p, "promo_code").trim())) promo = x;
        String owner = Catalogue.owner(p);
        double amount = st.cart(owner).isEmpty() ? num(p, "order_amount") : total(st, owner);
        JsonObject err = promoError(st, promo, owner, amount);
        if (err != null) return err;
        double d = promoDiscount(promo, amount);
        JsonObject code = obj("id", s(promo, "id"), "promo_code", s(promo, "promo_code"), "title", s(promo, "title"), "title_ar", s(promo, "title_ar"),
                "discount_type", s(promo, "discount_type"), "discount", s(promo, "discount"), "discount_amount", money(d),
                "min_order", s(promo, "min_order"), "expiry", s(promo, "expiry"));
        return ok("Promo code applied: you save " + money(d) + " KD", "تم تطبيق رمز الخصم: وفرت " + money(d) + " د.ك", obj("PromoCode", code));
    }
}
