// Stands in for the backend's wallet calls: balance with the payment flags, the "enough balance"
// check, the wallet history, and the prepaid cards on sale (bought through the payment pages).
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.ok;
import static shopserver.ShopState.obj;
import static shopserver.ShopState.s;

final class Wallet {
    private Wallet() { }

    static void register(Map<String, ShopServer.Handler> h) {
        h.put("get_wallet_amount", (st, p) -> ok("", "", amount(st, st.customer(s(p, "user_id")))));
        h.put("fruit/check_enough_wallet_amount", Wallet::enough);
        h.put("get_wallet_history", Wallet::history);
        h.put("get_prepaid_card", Wallet::prepaidCards);
    }

    /** WalletAmountResponseData; a guest (no customer) has an empty wallet. */
    static JsonObject amount(ShopState st, JsonObject c) {
        return obj("wallet_amount", c == null ? "0.000" : s(c, "wallet_amount"), "mobile_verified", c == null ? "0" : s(c, "mobile_verified"),
                "is_mobile_verified", s(st.section("mobile_verified_flags"), "is_mobile_verified"),
                "is_order_slots_show", s(st.section("settings"), "is_order_slots_show"), "is_knet_show", st.rule("is_knet_show"),
                "is_credit_card_show", st.rule("is_credit_card_show"), "is_amex_show", st.rule("is_amex_show"), "is_cod_show", st.rule("is_cod_show"));
    }

    private static JsonObject enough(ShopState st, JsonObject p) {
        JsonObject c = st.customer(s(p, "customer_id"));
        if (c == null) return fail("Customer not found", "المستخدم غير موجود");
        if (ShopState.num(c, "wallet_amount") + 0.0005 < ShopState.num(p, "wallet_amount"))
            return failWith("Your wallet balance is not enough", "رصيد محفظتك غير كافٍ", amount(st, c));
        return ok("", "", amount(st, c));
    }

    private static JsonObject failWith(String en, String ar, JsonObject data) {
        JsonObject r = ShopServer.fail(en, ar);
        r.add("data", data);
        return r;
    }

    private static JsonObject history(ShopState st, JsonObject p) {
        String id = s(p, "customer_id").isEmpty() ? s(p, "user_id") : s(p, "customer_id");
        if (st.customer(id) == null) return fail("Customer not found", "المستخدم غير موجود");
        JsonArray data = new JsonArray();
        for (int i = st.walletHistory.size() - 1; i >= 0; i--)
            if (s(st.walletHistory.get(i), "customer_id").equals(id)) data.add(obj("WalletSummery", st.walletHistory.get(i)));
        return ok("", "", data);
    }

    private static JsonObject prepaidCards(ShopState st, JsonObject p) {
        JsonArray data = new JsonArray();
        for (JsonObject c : st.list("prepaid_cards"))
            if (s(c, "status").equals("1"))
                data.add(obj("PrepaidCard", obj("id", s(c, "id"), "title", s(c, "name"), "title_ar", s(c, "name_ar"),
                        "base_amount", s(c, "base_amount"), "credit_amount", s(c, "credit_amount"), "cat_image_en", st.image(s(c, "image")),
                        "status", "1", "created_date", "2024-01-01 00:00:00", "modified_date", "2024-01-01 00:00:00")));
        return ok("", "", data);
    }
}
