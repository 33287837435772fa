// Stands in for the backend's startup and configuration calls: business rules, version check,
// app-open timer, full-page advertisement, alert messages, language, governorates and areas,
// home banners.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.ok;
import static shopserver.ShopState.obj;
import static shopserver.ShopState.s;

final class Startup {
    private Startup() { }

    static void register(Map<String, ShopServer.Handler> h) {
        h.put("get_business_rules_v10", (st, p) -> ok("", "", businessRule(st)));
        h.put("check_version_v8", Startup::checkVersion);
        h.put("app_open_timer", Startup::appOpenTimer);
        h.put("get_full_page_advertisement_v2", Startup::fullPageAd);
        h.put("get_alert_messages", Startup::alerts);
        h.put("update_language", Startup::updateLanguage);
        h.put("get_governorates_v5", Startup::governorates);
        h.put("get_home_banner_list_v3", Startup::homeBanners);
    }

    /** The Businessrule object as the app reads it (image names made URLs). */
    static JsonObject businessRule(ShopState st) {
        JsonObject b = ShopState.GSON.toJsonTree(st.businessRule).getAsJsonObject();
        b.addProperty("prepaid_card_home_banner_image", st.image(s(b, "prepaid_card_home_banner_image")));
        return b;
    }

    private static JsonObject checkVersion(ShopState st, JsonObject p) {
        JsonObject v = st.section("version");
        int latest = (int) ShopState.num(v, "latest_version_code");
        int app = s(p, "alert_no").isEmpty() ? latest : (int) ShopState.num(p, "alert_no");
        JsonObject d = obj("update_available", app < latest, "only_ok", app < (int) ShopState.num(v, "min_version_code"),
                "link", s(v, "link"), "message_en", s(v, "message_en"), "message_ar", s(v, "message_ar"),
                "ok_en", s(v, "ok_en"), "ok_ar", s(v, "ok_ar"), "cancel_en", s(v, "cancel_en"), "cancel_ar", s(v, "cancel_ar"),
                "stop_order", st.rule("show_stop_order_message").equals("1"),
                "stop_order_msg_en", st.rule("stop_order_msg_en"), "stop_order_msg_ar", st.rule("stop_order_msg_ar"));
        JsonObject r = ok("", "", d);
        r.addProperty("show_prepaid_card", s(v, "show_prepaid_card"));
        r.addProperty("show_wallet_card", s(v, "show_wallet_card"));
        return r;
    }

    private static JsonObject appOpenTimer(ShopState st, JsonObject p) {
        JsonObject t = st.section("app_open_timer");
        JsonObject r = ok("", "");
        // The timer shows until its expiry (Kuwait time), as the app counts down to it.
        boolean running = s(t, "timer_expiry").compareTo(ShopState.stamp()) > 0;
        r.addProperty("show_timer", running ? s(t, "show_timer") : "0");
        r.addProperty("timer_expiry", s(t, "timer_expiry"));
        return r;
    }

    private static JsonObject fullPageAd(ShopState st, JsonObject p) {
        JsonObject ad = st.section("full_page_advertisement").deepCopy();
        ad.addProperty("full_page_img_en", st.image(s(ad, "full_page_img_en")));
        JsonObject r = ok("", "", ad);
        JsonArray products = new JsonArray();
        JsonObject prod = st.find("products", "p_id", s(ad, "product_id"));
        if (prod != null) products.add(Catalogue.productItem(st, prod, Catalogue.owner(p)));
        r.add("p_data", products);
        return r;
    }

    private static JsonObject alerts(ShopState st, JsonObject p) {
        JsonArray a = new JsonArray();
        for (JsonObject al : st.list("alerts")) if (s(al, "status").equals("1")) a.add(al);
        return ok("", "", a);
    }

    private static JsonObject updateLanguage(ShopState st, JsonObject p) {
        JsonObject c = st.customer(s(p, "user_id"));
        if (c == null) return fail("Customer not found", "المستخدم غير موجود");
        c.addProperty("language", s(p, "language_flag"));
        return ok("Language updated", "تم تحديث اللغة");
    }

    private static JsonObject governorates(ShopState st, JsonObject p) {
        JsonArray data = new JsonArray();
        for (JsonObject g : st.list("governorates")) {
            JsonArray areas = new JsonArray();
            for (JsonObject a : st.list("areas"))
                if (s(a, "governorates_id").equals(s(g, "id")) && s(a, "status").equals("1")) areas.add(area(a));
            data.add(obj("Governorate", obj("id", s(g, "id"), "name", s(g, "name"), "name_ar", s(g, "name_ar")), "Area", areas));
        }
        JsonArray saved = new JsonArray();
        JsonObject c = st.customer(s(p, "user_id"));
        if (c != null) for (var e : c.getAsJsonArray("addresses")) {
            JsonObject ad = e.getAsJsonObject();
            JsonObject a = st.find("areas", "id", s(ad, "area_id"));
            saved.add(obj("customer_address_id", s(ad, "id"), "area_id", s(ad, "area_id"), "governorates_id", s(a, "governorates_id"),
                    "address", s(ad, "address_name") + ", " + s(a, "name") + ", Block " + s(ad, "block") + ", Street " + s(ad, "street"),
                    "address_ar", s(ad, "address_name") + "، " + s(a, "name_ar") + "، قطعة " + s(ad, "block") + "، شارع " + s(ad, "street"),
                    "delivery_charges", s(a, "delivery_charges"), "minimum_order", s(a, "minimum_order")));
        }
        JsonObject r = ok("", "", data);
        r.add("saved_addresses", saved);
        return r;
    }

    static JsonObject area(JsonObject a) {
        return obj("id", s(a, "id"), "governorates_id", s(a, "governorates_id"), "areaname", s(a, "name"), "areaname_ar", s(a, "name_ar"),
                "delivery_charges", s(a, "delivery_charges"), "minimum_order", s(a, "minimum_order"), "status", s(a, "status"));
    }

    private static JsonObject homeBanners(ShopState st, JsonObject p) {
        JsonObject b = businessRule(st);
        JsonObject banner = obj("prepaid_card_home_banner_image", s(b, "prepaid_card_home_banner_image"),
                "prepaid_card_home_banner_message", s(b, "prepaid_card_home_banner_message"),
                "prepaid_card_home_banner_message_arabic", s(b, "prepaid_card_home_banner_message_arabic"),
                "is_prepaid_card_home_banner", s(b, "is_prepaid_card_home_banner"),
                "productId", (int) ShopState.num(st.list("prepaid_cards").isEmpty() ? "0" : s(st.list("prepaid_cards").get(0), "id")));
        JsonArray products = new JsonArray();
        for (JsonObject prod : st.list("products"))
            if (s(prod, "is_home_banner").equals("1") && s(prod, "status").equals("1")) products.add(Catalogue.productItem(st, prod, Catalogue.owner(p)));
        JsonObject r = ok("", "", products);
        r.add("business_response_data", obj("Businessrule", banner));
        return r;
    }
}
