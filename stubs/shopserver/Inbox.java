// Stands in for the backend's inbox, feedback and CMS calls: the customer's messages (made by
// earlier calls: orders, top-ups, rewards, sign-up), one message, marking it read, deleting it, contact-us,
// the about-us and terms pages.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.ok;
import static shopserver.ShopState.num;
import static shopserver.ShopState.obj;
import static shopserver.ShopState.s;

final class Inbox {
    private Inbox() { }

    static void register(Map<String, ShopServer.Handler> h) {
        h.put("get_messages_v2", Inbox::messages);
        h.put("get_notification_detail", Inbox::detail);
        h.put("set_notification_read", Inbox::read);
        h.put("delete_notification", Inbox::delete);
        h.put("contact_us_v1", Inbox::contactUs);
        h.put("get_about_us_page", (st, p) -> page(st, "about_us"));
        h.put("get_terms_and_conditions_page", (st, p) -> page(st, "terms"));
    }

    static int unread(ShopState st, String customerId) {
        int n = 0;
        for (JsonObject m : st.messages) if (s(m, "customer_id").equals(customerId) && !m.get("hadread").getAsBoolean()) n++;
        return n;
    }

    private static JsonObject message(ShopState st, String id) {
        for (JsonObject m : st.messages) if (s(m, "id").equals(id)) return m;
        return null;
    }

    private static JsonObject messages(ShopState st, JsonObject p) {
        String id = s(p, "customer_id").isEmpty() ? s(p, "user_id") : s(p, "customer_id");
        List<JsonObject> mine = new ArrayList<>();
        for (int i = st.messages.size() - 1; i >= 0; i--) if (s(st.messages.get(i), "customer_id").equals(id)) mine.add(st.messages.get(i));
        int size = Math.max(1, s(p, "pagesize").isEmpty() ? 10 : (int) num(p, "pagesize"));
        int page = Math.max(1, s(p, "page").isEmpty() ? 1 : (int) num(p, "page"));
        JsonArray inbox = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) inbox.add(mine.get(i));
        return ok("", "", obj("total_pages", String.valueOf(Math.max(1, (mine.size() + size - 1) / size)),
                "current_page", String.valueOf(page), "inbox", inbox));
    }

    private static JsonObject detail(ShopState st, JsonObject p) {
        JsonObject m = message(st, s(p, "message_id"));
        if (m == null) return fail("Message not found", "الرسالة غير موجودة");
        JsonArray data = new JsonArray();
        data.add(m);
        return ok("", "", data);
    }

    private static JsonObject read(ShopState st, JsonObject p) {
        JsonObject m = message(st, s(p, "message_id"));
        if (m == null) return fail("Message not found", "الرسالة غير موجودة");
        m.addProperty("hadread", true);
        return ok("", "", obj("Inbox", obj("id", s(m, "id"), "hadread", 1)));
    }

    /** Removes a message of the customer signed in on the asking device. */
    private static JsonObject delete(ShopState st, JsonObject p) {
        JsonObject m = message(st, s(p, "message_id"));
        JsonObject c = m == null ? null : st.customer(s(m, "customer_id"));
        if (c == null || !s(c, "deviceid").equals(s(p, "deviceid"))) return fail("Message not found", "الرسالة غير موجودة");
        st.messages.remove(m);
        return ok("Your message has been deleted", "تم حذف رسالتك");
    }

    private static JsonObject contactUs(ShopState st, JsonObject p) {
        if (s(p, "message").isBlank()) return fail("Please write your message", "يرجى كتابة رسالتك");
        JsonObject f = obj("id", st.nextId("feedback"), "created", ShopState.stamp());
        for (String k : new String[]{"customer_id", "name", "email", "phone", "message", "images", "device_details"}) f.addProperty(k, s(p, k));
        st.feedback.add(f);
        return ok("Thank you, we have received your message", "شكراً لك، استلمنا رسالتك");
    }

    private static JsonObject page(ShopState st, String key) {
        JsonObject d = st.section(key);
        if (d.size() == 0) return fail("Page not found", "الصفحة غير موجودة");
        return ok("", "", d);
    }
}
