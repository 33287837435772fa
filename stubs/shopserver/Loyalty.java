// Stands in for the backend's loyalty calls: the rewards on offer with the customer's points, redeeming
// one (type 1 and 2 are delivered to an address, type 3 is wallet credit), and the points history.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.ok;
import static shopserver.ShopState.num;
import static shopserver.ShopState.obj;
import static shopserver.ShopState.s;

final class Loyalty {
    private Loyalty() { }

    static void register(Map<String, ShopServer.Handler> h) {
        h.put("loyalty_product_list", Loyalty::products);
        h.put("redeem_loyalty_product_v2", Loyalty::redeem);
        h.put("get_loyalty_point_history", Loyalty::history);
    }

    private static String points(JsonObject c) { return c == null ? "0" : s(c, "loyalty_points"); }

    private static JsonObject products(ShopState st, JsonObject p) {
        JsonArray data = new JsonArray();
        for (JsonObject l : st.list("loyalty_products"))
            if (s(l, "status").equals("1"))
                data.add(obj("LoyaltyProduct", obj("id", s(l, "id"), "type", s(l, "type"), "name_en", s(l, "name"), "name_ar", s(l, "name_ar"),
                        "desc_en", s(l, "desc"), "desc_ar", s(l, "desc_ar"), "image", st.image(s(l, "image")), "point", s(l, "point"),
                        "amount", s(l, "amount"), "product_id", s(l, "product_id"), "display_order", s(l, "display_order"), "status", "1",
                        "created", "2024-01-01 00:00:00", "modified", "2024-01-01 00:00:00")));
        JsonObject r = ok("", "", data);
        r.addProperty("loyalty_points", points(st.customer(s(p, "user_id"))));
        return r;
    }

    private static JsonObject redeem(ShopState st, JsonObject p) {
        JsonObject c = st.customer(s(p, "user_id"));
        if (c == null) return fail("Please sign in to redeem your points", "يرجى تسجيل الدخول لاستبدال نقاطك");
        JsonObject l = st.find("loyalty_products", "id", s(p, "loyalty_product_id"));
        if (l == null || !s(l, "status").equals("1")) return fail("This reward is not available", "هذه المكافأة غير متاحة");
        int cost = (int) num(l, "point");
        if (num(c, "loyalty_points") < cost) return fail("You do not have enough points", "ليس لديك نقاط كافية");
        String type = s(l, "type");
        if (!type.equals("3")) {
            boolean mine = false;
            for (var e : c.getAsJsonArray("addresses")) mine |= s(e.getAsJsonObject(), "id").equals(s(p, "address_id"));
            if (!mine) return fail("Please choose a delivery address", "يرجى اختيار عنوان التوصيل");
        }
        st.pointsMove(c, cost, false, "Redeemed: " + s(l, "name"), "استبدال: " + s(l, "name_ar"));
        if (type.equals("3")) st.walletMove(c, num(l, "amount"), true, "Loyalty", "Loyalty reward: " + s(l, "name"), "مكافأة الولاء: " + s(l, "name_ar"), "", "");
        st.redemptions.add(obj("id", st.nextId("redemption"), "customer_id", s(c, "id"), "loyalty_product_id", s(l, "id"), "type", type,
                "product_id", s(l, "product_id"), "address_id", s(p, "address_id"), "points", String.valueOf(cost), "created", ShopState.stamp()));
        st.addMessage(s(c, "id"), "Reward redeemed", "You redeemed " + cost + " points for " + s(l, "name") + ".", "Loyalty");
        return ok("Your reward has been redeemed", "تم استبدال المكافأة");
    }

    private static JsonObject history(ShopState st, JsonObject p) {
        JsonObject c = st.customer(s(p, "user_id"));
        if (c == null) return fail("Customer not found", "المستخدم غير موجود");
        JsonArray data = new JsonArray();
        for (int i = st.loyaltyHistory.size() - 1; i >= 0; i--) {
            JsonObject h = st.loyaltyHistory.get(i);
            if (s(h, "customer_id").equals(s(c, "id")))
                data.add(obj("LoyaltyPoints", obj("id", s(h, "id"), "created", s(h, "created"), "description", s(h, "description"),
                        "description_ar", s(h, "description_ar"), "l_flag", s(h, "l_flag"), "l_points", s(h, "l_points"))));
        }
        JsonObject r = ok("", "", data);
        r.addProperty("loyalty_points", points(c));
        return r;
    }
}
