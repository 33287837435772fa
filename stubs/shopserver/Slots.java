// Stands in for the backend's delivery and pickup slot calls: slot lists with capacity, holding a
// slot for a user (it expires after settings.slot_hold_minutes), releasing it, validity checks for
// an area and for expiry, and the express-delivery checks.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Map;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.ok;
import static shopserver.ShopState.num;
import static shopserver.ShopState.obj;
import static shopserver.ShopState.s;

final class Slots {
    private Slots() { }

    static void register(Map<String, ShopServer.Handler> h) {
        h.put("get_delivery_slots_v4", (st, p) -> list(st, p, "delivery"));
        h.put("get_pickup_slots", (st, p) -> list(st, p, "pickup"));
        h.put("get_pre_booked_slot", Slots::preBooked);
        h.put("save_pre_delivery_slot_v4", Slots::save);
        h.put("delete_pre_delivery_slot_by_user_id", Slots::releaseCall);
        h.put("release_slot_for_express_delivery", Slots::releaseCall);
        h.put("check_selected_slot_valid_for_area", Slots::validForArea);
        h.put("check_time_slot_expire_v2", Slots::stillHeld);
        h.put("check_pickup_time_slot_expire", Slots::stillHeld);
        h.put("check_express_delivery", (st, p) -> express(st, p, false));
        h.put("final_check_express_delivery", (st, p) -> express(st, p, true));
    }

    /** Drops holds older than the hold time; they no longer take capacity. */
    static void purge(ShopState st) {
        long limit = System.currentTimeMillis() - st.setting("slot_hold_minutes", 30) * 60_000L;
        st.bookings.removeIf(b -> s(b, "kind").equals("pre") && (long) num(b, "created_ms") < limit);
    }

    static int booked(ShopState st, String slotId, String date, String exceptOwner) {
        int n = 0;
        for (JsonObject b : st.bookings)
            if (s(b, "slot_id").equals(slotId) && s(b, "date").equals(date)
                    && !(s(b, "kind").equals("pre") && s(b, "owner").equals(exceptOwner))) n++;
        return n;
    }

    /** Why this slot can't be booked on this date (null when it can). */
    static String unavailable(ShopState st, JsonObject slot, String date, String owner) {
        if (slot == null || !s(slot, "status").equals("1")) return "This slot does not exist";
        LocalDate d;
        try { d = LocalDate.parse(date); } catch (RuntimeException e) { return "Please choose a day"; }
        ZonedDateTime now = ShopState.now();
        long ahead = d.toEpochDay() - now.toLocalDate().toEpochDay();
        if (ahead < 0 || ahead >= st.setting("slot_days", 3)) return "This day is not open for orders";
        if (ahead == 0 && !LocalTime.parse(s(slot, "start_time")).isAfter(now.toLocalTime())) return "This slot has already started";
        if (booked(st, s(slot, "id"), date, owner) >= (int) num(slot, "order_capacity")) return "This slot is full";
        return null;
    }

    static String day(LocalDate d, boolean arabic) {
        long ahead = d.toEpochDay() - ShopState.now().toLocalDate().toEpochDay();
        if (ahead == 0) return arabic ? "اليوم" : "Today";
        if (ahead == 1) return arabic ? "غداً" : "Tomorrow";
        return d.getDayOfWeek().getDisplayName(TextStyle.FULL, arabic ? Locale.forLanguageTag("ar") : Locale.ENGLISH);
    }

    private static boolean servesArea(JsonObject area, String slotId) {
        if (area == null || !area.has("slot_ids")) return true;
        for (var e : area.getAsJsonArray("slot_ids")) if (e.getAsString().equals(slotId)) return true;
        return false;
    }

    private static JsonObject list(ShopState st, JsonObject p, String type) {
        purge(st);
        JsonObject area = st.find("areas", "id", s(p, "area_id"));
        String owner = s(p, "user_id");
        JsonArray data = new JsonArray();
        LocalDate today = ShopState.now().toLocalDate();
        for (int i = 0; i < st.setting("slot_days", 3); i++) {
            LocalDate d = today.plusDays(i);
            JsonArray slots = new JsonArray();
            for (JsonObject sl : st.list("slots")) {
                if (!s(sl, "type").equals(type) || (type.equals("delivery") && !servesArea(area, s(sl, "id")))) continue;
                if (unavailable(st, sl, d.toString(), owner) != null) continue;
                slots.add(obj("OrderSlot", obj("id", s(sl, "id"), "date", d.toString(), "slot", s(sl, "label"), "slot_ar", s(sl, "label_ar"),
                        "start_time", s(sl, "start_time"), "end_time", s(sl, "end_time"), "order_capacity", s(sl, "order_capacity"),
                        "count_booked_order", String.valueOf(booked(st, s(sl, "id"), d.toString(), "")), "status", "1",
                        "expressDelivery", "0", "created", "2024-01-01 00:00:00", "modified", "2024-01-01 00:00:00")));
            }
            if (slots.size() > 0) data.add(obj("day", day(d, false), "day_ar", day(d, true), "slot", slots));
        }
        if (data.size() == 0) return fail("No " + type + " slots are available at the moment", "لا توجد مواعيد متاحة حالياً");
        return ok("", "", data);
    }

    /** SaveSlotData for a booking. */
    static JsonObject slotData(ShopState st, JsonObject b) {
        JsonObject sl = st.find("slots", "id", s(b, "slot_id"));
        LocalDate d = LocalDate.parse(s(b, "date"));
        return obj("pre_slot_id", s(b, "id"), "slot_id", s(b, "slot_id"), "date", s(b, "date"), "customer_id", s(b, "owner"),
                "booking_type", s(b, "booking_type"), "slot", s(sl, "label"), "slot_ar", s(sl, "label_ar"),
                "start_time", s(sl, "start_time"), "end_time", s(sl, "end_time"), "day", day(d, false), "day_ar", day(d, true),
                "express_delivery", s(b, "express_delivery"));
    }

    static JsonObject held(ShopState st, String owner, String slotId, String date) {
        purge(st);
        for (JsonObject b : st.bookings)
            if (s(b, "kind").equals("pre") && s(b, "owner").equals(owner)
                    && (slotId.isEmpty() || (s(b, "slot_id").equals(slotId) && s(b, "date").equals(date)))) return b;
        return null;
    }

    private static JsonObject preBooked(ShopState st, JsonObject p) {
        JsonObject b = held(st, s(p, "user_id"), "", "");
        if (b == null) return fail("No slot is reserved", "لا يوجد موعد محجوز");
        return ok("", "", slotData(st, b));
    }

    static JsonObject book(ShopState st, JsonObject slot, String date, String owner, String kind, String express) {
        JsonObject b = obj("id", st.nextId("booking"), "slot_id", s(slot, "id"), "date", date, "owner", owner, "kind", kind,
                "booking_type", s(slot, "type").equals("pickup") ? "2" : "1", "express_delivery", express.equals("1") ? "1" : "0",
                "created_ms", System.currentTimeMillis(), "created", ShopState.stamp());
        st.bookings.add(b);
        return b;
    }

    private static JsonObject save(ShopState st, JsonObject p) {
        purge(st);
        String owner = s(p, "user_id");
        JsonObject slot = st.find("slots", "id", s(p, "order_slot_id"));
        String why = unavailable(st, slot, s(p, "slot_delivery_date"), owner);
        if (why != null) return fail(why + ", please choose another slot", "هذا الموعد غير متاح، يرجى اختيار موعد آخر");
        release(st, owner, "", "");
        JsonObject b = book(st, slot, s(p, "slot_delivery_date"), owner, "pre", s(p, "express_delivery"));
        return ok("Your slot has been reserved", "تم حجز الموعد", slotData(st, b));
    }

    /** Frees the owner's held slot (that slot and date, or every hold when slotId is empty). */
    static void release(ShopState st, String owner, String slotId, String date) {
        st.bookings.removeIf(b -> s(b, "kind").equals("pre") && s(b, "owner").equals(owner)
                && (slotId.isEmpty() || (s(b, "slot_id").equals(slotId) && s(b, "date").equals(date))));
    }

    private static JsonObject releaseCall(ShopState st, JsonObject p) {
        boolean prev = !s(p, "previous_order_slot_id").isEmpty();
        release(st, s(p, "user_id"), s(p, prev ? "previous_order_slot_id" : "order_slot_id"),
                s(p, prev ? "previous_slot_delivery_date" : "slot_delivery_date"));
        return ok("Slot released", "تم إلغاء حجز الموعد");
    }

    private static JsonObject validForArea(ShopState st, JsonObject p) {
        JsonObject area = st.find("areas", "id", s(p, "area_id"));
        JsonObject slot = st.find("slots", "id", s(p, "slot_id"));
        if (area == null || slot == null || !servesArea(area, s(slot, "id"))) {
            // The user's hold on that slot goes too: the app then asks for a slot again.
            st.bookings.removeIf(b -> s(b, "kind").equals("pre") && s(b, "owner").equals(s(p, "user_id")) && s(b, "slot_id").equals(s(p, "slot_id")));
            return fail("The selected slot is not available in this area", "الموعد المختار غير متاح في هذه المنطقة");
        }
        return ok("", "");
    }

    private static JsonObject stillHeld(ShopState st, JsonObject p) {
        if (held(st, s(p, "user_id"), s(p, "order_slot_id"), s(p, "slot_delivery_date")) == null)
            return fail("Your slot reservation has expired, please choose a slot again", "انتهى حجز الموعد، يرجى اختيار موعد مرة أخرى");
        return ok("", "");
    }

    /** The shop offers express now (flag on, within its hours). */
    static boolean expressHours(ShopState st) {
        JsonObject rule = st.section("express");
        LocalTime now = ShopState.now().toLocalTime();
        boolean hours = !now.isBefore(LocalTime.parse(s(rule, "start_time"))) && !now.isAfter(LocalTime.parse(s(rule, "end_time")));
        return s(rule, "is_express_delivery_show").equals("1") && hours;
    }

    static boolean expressOpen(ShopState st, JsonObject area) {
        return expressHours(st) && area != null && s(area, "is_express_delivery_show").equals("1");
    }

    private static JsonObject express(ShopState st, JsonObject p, boolean finalCheck) {
        JsonObject rule = st.section("express");
        JsonObject area = st.find("areas", "id", s(p, "area_id"));
        boolean open = expressOpen(st, area);
        JsonObject r = obj("express_delivery_time_msg_en", s(rule, "express_delivery_time_msg_en"),
                "express_delivery_time_msg_ar", s(rule, "express_delivery_time_msg_ar"), "start_time", s(rule, "start_time"),
                "end_time", s(rule, "end_time"), "express_delivery_charge", s(rule, "express_delivery_charge"),
                "is_express_delivery_show", expressHours(st) ? "1" : "0");
        JsonObject a = obj("express_delivery_time_msg_en", s(area, "express_delivery_time_msg_en"),
                "express_delivery_time_msg_ar", s(area, "express_delivery_time_msg_ar"),
                "is_express_delivery_show", s(area, "is_express_delivery_show").equals("1") ? "1" : "0",
                "express_delivery_charge", area == null ? "0.000" : s(area, "express_delivery_charge"));
        JsonArray rs = new JsonArray(), as = new JsonArray();
        rs.add(r);
        as.add(a);
        // Both shapes the app's two ExpressDeliveryResponseData classes read: objects and lists.
        JsonObject data = obj("Businessrule", r, "Area", a, "businessrule", rs, "area", as);
        JsonObject reply = finalCheck && !open
                ? fail("Express delivery is not available right now", "التوصيل السريع غير متاح حالياً") : ok("", "");
        reply.add("data", data);
        return reply;
    }
}
