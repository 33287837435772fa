// Stands in for the backend's account calls: login, signup, e-mail and mobile checks, OTP by SMS
// (the code is printed to this server's log), mobile and password changes, profile and addresses,
// customer detail, logout.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.ok;
import static shopserver.ShopState.obj;
import static shopserver.ShopState.s;

final class Account {
    private Account() { }

    static void register(Map<String, ShopServer.Handler> h) {
        h.put("login_v9", Account::login);
        h.put("check_email_exist", Account::checkEmail);
        h.put("check_mobile_exist", Account::checkMobile);
        h.put("request_otp", Account::requestOtp);
        h.put("request_otp_again", Account::requestOtpAgain);
        h.put("cancel_otp_request", Account::cancelOtp);
        h.put("verify_otp", Account::verifyOtp);
        h.put("get_mobile_verified_flags", (st, p) -> ok("", "", st.section("mobile_verified_flags")));
        h.put("update_mobile", Account::updateMobile);
        h.put("update_mobile_verified_flag", Account::updateMobileVerifiedFlag);
        h.put("forgot_password", Account::forgotPassword);
        h.put("update_password", Account::updatePassword);
        h.put("change_password", Account::changePassword);
        h.put("forgot_and_change_password", Account::forgotAndChangePassword);
        h.put("get_customer_detail", Account::customerDetail);
        h.put("update_profile_v3", Account::updateProfile);
        h.put("logout", Account::logout);
        h.put("signup_v5", Account::signup);
    }

    // ---- what LoginResponse.data (LoginData) carries ----

    static JsonObject loginData(ShopState st, JsonObject c) {
        JsonArray addresses = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("addresses")) addresses.add(address(st, c, e.getAsJsonObject()));
        return obj("Customer", customer(st, c), "businessrule", Startup.businessRule(st), "CustomerAddress", addresses);
    }

    static JsonObject customer(ShopState st, JsonObject c) {
        JsonArray adds = c.getAsJsonArray("addresses");
        return obj("id", s(c, "id"), "f_name", s(c, "f_name"), "l_name", s(c, "l_name"), "username", s(c, "email"),
                "email", s(c, "email"), "mobile_phone", s(c, "mobile_phone"), "gender", s(c, "gender"), "dob", s(c, "dob"),
                "user_type", s(c, "user_type"), "wallet_amount", s(c, "wallet_amount"), "mobile_verified", s(c, "mobile_verified"),
                "is_subscription", s(c, "is_subscription"), "cart_count", String.valueOf(st.cart(s(c, "id")).size()),
                "area_id", adds.size() > 0 ? s(adds.get(0).getAsJsonObject(), "area_id") : "",
                "status", "1", "authenticate", "1", "user_update", "1", "password", "", "forgot_hash", "", "activation_hash", "",
                "api_auth_token", s(c, "api_auth_token"), "profile", "", "deviceid", s(c, "deviceid"), "device_os", "android",
                "verified", true, "email_alerts", true, "activation_status", true, "push_alerts", true,
                "created", s(c, "created"), "modified", s(c, "modified"));
    }

    static JsonObject address(ShopState st, JsonObject c, JsonObject ad) {
        JsonObject a = st.find("areas", "id", s(ad, "area_id"));
        JsonObject g = a == null ? null : st.find("governorates", "id", s(a, "governorates_id"));
        JsonObject o = obj("id", s(ad, "id"), "customer_id", s(c, "id"), "area_id", s(ad, "area_id"),
                "area_name", s(a, "name"), "area_name_ar", s(a, "name_ar"), "governorate_id", s(a, "governorates_id"),
                "governorate_name", s(g, "name"), "governorate_name_ar", s(g, "name_ar"),
                "minimum_order", s(a, "minimum_order"), "delivery_charges", s(a, "delivery_charges"), "cod", s(a, "cod"),
                "is_delivery", s(a, "is_delivery"), "delivery_message_en", s(a, "delivery_message_en"),
                "delivery_message_ar", s(a, "delivery_message_ar"),
                "available_slot", a != null && a.has("slot_ids") && a.getAsJsonArray("slot_ids").size() > 0 ? "1" : "0",
                "created", s(c, "created"), "modified", s(c, "modified"));
        for (String k : ADDRESS_FIELDS) o.addProperty(k, s(ad, k));
        return o;
    }

    static final String[] ADDRESS_FIELDS = {"address_name", "block", "street", "avenue", "building", "floor", "judda", "office",
            "house_type", "comments", "latitude", "longitude", "is_lat_long"};

    /** The address list the app sends as a JSON array string (signup "address", update_profile_v3 "address"). */
    private static JsonArray addresses(ShopState st, JsonObject c, String json) {
        JsonArray out = new JsonArray();
        JsonArray old = c.has("addresses") ? c.getAsJsonArray("addresses") : new JsonArray();
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            String area = s(in, "area_id").isEmpty() ? s(in, "area") : s(in, "area_id");
            if (st.find("areas", "id", area) == null) return null;
            String id = "";
            for (String key : new String[]{"customer_address_id", "id"})
                for (JsonElement o : old) if (!s(in, key).isEmpty() && s(o.getAsJsonObject(), "id").equals(s(in, key))) id = s(in, key);
            JsonObject ad = obj("id", id.isEmpty() ? st.nextId("address") : id, "area_id", area);
            for (String k : ADDRESS_FIELDS) ad.addProperty(k, s(in, k));
            out.add(ad);
        }
        return out;
    }

    // ---- calls ----

    private static JsonObject login(ShopState st, JsonObject p) {
        String email = s(p, "email");
        JsonObject c = email.contains("@") ? st.customerByEmail(email) : st.customerByMobile(email);
        boolean social = s(p, "social_login").equals("1");
        if (c == null || (!social && !s(c, "password").equals(s(p, "password"))))
            return fail("Invalid email or password", "البريد الإلكتروني أو كلمة المرور غير صحيحة");
        if (s(c, "is_blocked").equals("1")) {
            JsonObject r = fail("Your account is blocked. Please contact us.", "تم حظر حسابك. يرجى التواصل معنا.");
            r.addProperty("is_blocked", "2");
            return r;
        }
        signedIn(st, c, s(p, "deviceid"));
        return ok("Login successful", "تم تسجيل الدخول بنجاح", loginData(st, c));
    }

    /** A device that signs in brings its guest cart and favourites with it. */
    private static void signedIn(ShopState st, JsonObject c, String deviceId) {
        c.addProperty("deviceid", deviceId);
        c.addProperty("api_auth_token", UUID.randomUUID().toString());
        Cart.mergeGuest(st, deviceId, s(c, "id"));
    }

    private static JsonObject checkEmail(ShopState st, JsonObject p) {
        // The app reads status "1" as "registered, sign in" and "0" as "new, sign up".
        if (st.customerByEmail(s(p, "email")) != null) return fail("This email is already registered", "البريد الإلكتروني مسجل مسبقاً");
        return ok("This email is not registered", "البريد الإلكتروني غير مسجل");
    }

    private static JsonObject checkMobile(ShopState st, JsonObject p) {
        if (st.customerByMobile(s(p, "mobile")) != null) return ok("This mobile number is registered", "رقم الهاتف مسجل");
        return fail("This mobile number is not registered", "رقم الهاتف غير مسجل");
    }

    private static JsonObject requestOtp(ShopState st, JsonObject p) {
        String mobile = s(p, "mobile");
        if (ShopState.mobile(mobile).length() < 8) return fail("Please enter a valid mobile number", "يرجى إدخال رقم هاتف صحيح");
        JsonObject o = obj("request_id", st.nextId("otp"), "mobile", mobile, "state", "sent", "created", ShopState.stamp());
        st.otps.add(o);
        sendCode(o);
        return ok("A verification code was sent to " + mobile, "تم إرسال رمز التحقق إلى " + mobile, obj("request_id", s(o, "request_id")));
    }

    private static void sendCode(JsonObject o) {
        o.addProperty("otp", String.format("%04d", ThreadLocalRandom.current().nextInt(10000)));
        System.out.println("[shopserver][sms] to " + s(o, "mobile") + ": your Toffaha code is " + s(o, "otp") + " (request " + s(o, "request_id") + ")");
    }

    private static JsonObject otp(ShopState st, JsonObject p) {
        for (JsonObject o : st.otps) if (s(o, "request_id").equals(s(p, "request_id")) && s(o, "state").equals("sent")) return o;
        return null;
    }

    private static JsonObject requestOtpAgain(ShopState st, JsonObject p) {
        JsonObject o = otp(st, p);
        if (o == null) return fail("This verification request has ended, please ask for a new code", "انتهى طلب التحقق، يرجى طلب رمز جديد");
        sendCode(o);
        return ok("A new code was sent", "تم إرسال رمز جديد");
    }

    private static JsonObject cancelOtp(ShopState st, JsonObject p) {
        JsonObject o = otp(st, p);
        if (o != null) o.addProperty("state", "cancelled");
        return ok("Verification cancelled", "تم إلغاء التحقق");
    }

    private static JsonObject verifyOtp(ShopState st, JsonObject p) {
        JsonObject o = otp(st, p);
        if (o == null || !s(o, "otp").equals(s(p, "otp").trim())) return fail("Invalid verification code", "رمز التحقق غير صحيح");
        o.addProperty("state", "verified");
        st.verifiedMobiles.add(ShopState.mobile(s(o, "mobile")));
        return ok("Mobile number verified", "تم التحقق من رقم الهاتف");
    }

    private static JsonObject updateMobile(ShopState st, JsonObject p) {
        JsonObject c = st.customer(s(p, "user_id"));
        if (c == null) return fail("Customer not found", "المستخدم غير موجود");
        JsonObject other = st.customerByMobile(s(p, "mobile"));
        if (other != null && other != c) return fail("This mobile number is already registered", "رقم الهاتف مسجل مسبقاً");
        c.addProperty("mobile_phone", s(p, "mobile"));
        c.addProperty("mobile_verified", st.verifiedMobiles.contains(ShopState.mobile(s(p, "mobile"))) ? "1" : "0");
        return ok("Mobile number updated", "تم تحديث رقم الهاتف");
    }

    private static JsonObject updateMobileVerifiedFlag(ShopState st, JsonObject p) {
        JsonObject c = st.customer(s(p, "user_id"));
        if (c == null) return fail("Customer not found", "المستخدم غير موجود");
        c.addProperty("mobile_verified", "1");
        return ok("Mobile number verified", "تم التحقق من رقم الهاتف");
    }

    /** The app's dialog asks for "Email or Mobile Number" and sends either in "email", as login does. */
    private static JsonObject forgotPassword(ShopState st, JsonObject p) {
        String email = s(p, "email");
        if (!email.contains("@")) {
            JsonObject c = st.customerByMobile(email);
            if (c == null) return fail("This mobile number is not registered", "رقم الهاتف غير مسجل");
            // Nothing is texted or mailed in either branch: the reset notice is only printed to
            // standard output, though the reply tells the app that instructions were sent.
            System.out.println("[shopserver][sms] to " + s(c, "mobile_phone") + ": password reset instructions");
            return ok("We have sent password reset instructions to your mobile", "أرسلنا تعليمات إعادة تعيين كلمة المرور إلى هاتفك");
        }
        JsonObject c = st.customerByEmail(email);
        if (c == null) return fail("This email is not registered", "البريد الإلكتروني غير مسجل");
        System.out.println("[shopserver][mail] to " + s(c, "email") + ": password reset instructions");
        return ok("We have sent password reset instructions to your email", "أرسلنا تعليمات إعادة تعيين كلمة المرور إلى بريدك");
    }

    private static JsonObject updatePassword(ShopState st, JsonObject p) {
        JsonObject c = st.customerByMobile(s(p, "mobile"));
        if (c == null) return fail("This mobile number is not registered", "رقم الهاتف غير مسجل");
        return setPassword(c, s(p, "password"));
    }

    private static JsonObject setPassword(JsonObject c, String password) {
        if (password.isBlank()) return fail("Please enter a password", "يرجى إدخال كلمة المرور");
        c.addProperty("password", password);
        return ok("Your password has been changed", "تم تغيير كلمة المرور");
    }

    private static JsonObject changePassword(ShopState st, JsonObject p) {
        JsonObject c = st.customer(s(p, "user_id"));
        if (c == null) return fail("Customer not found", "المستخدم غير موجود");
        if (!s(c, "password").equals(s(p, "old_password"))) return fail("Your old password is not correct", "كلمة المرور القديمة غير صحيحة");
        return setPassword(c, s(p, "new_password"));
    }

    /** From the forgot flow the app sends no user_id and the mobile number in old_password. */
    private static JsonObject forgotAndChangePassword(ShopState st, JsonObject p) {
        if (!s(p, "user_id").isEmpty()) return changePassword(st, p);
        JsonObject c = st.customerByMobile(s(p, "old_password"));
        if (c == null) return fail("This mobile number is not registered", "رقم الهاتف غير مسجل");
        return setPassword(c, s(p, "new_password"));
    }

    private static JsonObject customerDetail(ShopState st, JsonObject p) {
        JsonObject c = st.customer(s(p, "user_id"));
        // A guest's cart screen asks with its device id: a guest has no profile, wallet or address.
        if (c == null && !s(p, "user_id").matches("\\d*")) c = obj("id", s(p, "user_id"), "wallet_amount", "0.000", "addresses", new JsonArray());
        if (c == null) return fail("Customer not found", "المستخدم غير موجود");
        return ok("", "", loginData(st, c));
    }

    private static JsonObject updateProfile(ShopState st, JsonObject p) {
        JsonObject c = st.customer(s(p, "user_id"));
        if (c == null) return fail("Customer not found", "المستخدم غير موجود");
        String email = s(p, "email").trim();
        JsonObject other = email.isEmpty() ? null : st.customerByEmail(email);
        if (other != null && other != c) return fail("This email is already registered", "البريد الإلكتروني مسجل مسبقاً");
        if (!s(p, "address").isBlank()) {
            JsonArray adds = addresses(st, c, s(p, "address"));
            if (adds == null) return fail("Please choose a valid area", "يرجى اختيار منطقة صحيحة");
            c.add("addresses", adds);
        }
        for (String k : new String[]{"f_name", "l_name", "dob", "gender", "is_subscription"}) if (p.has(k)) c.addProperty(k, s(p, k));
        if (!email.isEmpty()) c.addProperty("email", email);
        String mobile = s(p, "mobile");
        if (!mobile.isEmpty() && !ShopState.mobile(mobile).equals(ShopState.mobile(s(c, "mobile_phone")))) {
            c.addProperty("mobile_phone", mobile);
            c.addProperty("mobile_verified", st.verifiedMobiles.contains(ShopState.mobile(mobile)) ? "1" : "0");
        }
        c.addProperty("modified", ShopState.stamp());
        return ok("Your profile has been updated", "تم تحديث ملفك الشخصي", loginData(st, c));
    }

    private static JsonObject logout(ShopState st, JsonObject p) {
        Slots.release(st, s(p, "user_id"), s(p, "order_slot_id"), s(p, "slot_delivery_date"));
        return ok("You have been logged out", "تم تسجيل الخروج", Startup.businessRule(st));
    }

    private static JsonObject signup(ShopState st, JsonObject p) {
        String email = s(p, "email").trim();
        if (email.isEmpty() || s(p, "password").isEmpty() || s(p, "f_name").isEmpty())
            return fail("Please fill in your name, email and password", "يرجى إدخال الاسم والبريد الإلكتروني وكلمة المرور");
        if (st.customerByEmail(email) != null) return fail("This email is already registered", "البريد الإلكتروني مسجل مسبقاً");
        if (!s(p, "mobile").isEmpty() && st.customerByMobile(s(p, "mobile")) != null)
            return fail("This mobile number is already registered", "رقم الهاتف مسجل مسبقاً");
        JsonObject c = obj("id", st.nextId("customer"), "f_name", s(p, "f_name"), "l_name", s(p, "l_name"), "email", email,
                "password", s(p, "password"), "mobile_phone", s(p, "mobile"), "gender", s(p, "gender"), "dob", s(p, "dob"),
                "user_type", s(p, "user_type").isEmpty() ? "1" : s(p, "user_type"), "wallet_amount", "0.000", "loyalty_points", "0",
                "mobile_verified", s(p, "mobile_verified").equals("1") ? "1" : "0", "is_subscription", s(p, "is_subscription"),
                "language", "en", "is_blocked", "0", "created", ShopState.stamp(), "modified", ShopState.stamp(), "addresses", new JsonArray());
        if (!s(p, "address").isBlank()) {
            JsonArray adds = addresses(st, c, s(p, "address"));
            if (adds == null) return fail("Please choose a valid area", "يرجى اختيار منطقة صحيحة");
            c.add("addresses", adds);
        }
        st.customers.add(c);
        signedIn(st, c, s(p, "deviceid"));
        st.addMessage(s(c, "id"), "Welcome to Toffaha", "Thank you for joining us, " + s(c, "f_name") + ".", "Welcome");
        return ok("Your account has been created", "تم إنشاء حسابك", loginData(st, c));
    }
}
