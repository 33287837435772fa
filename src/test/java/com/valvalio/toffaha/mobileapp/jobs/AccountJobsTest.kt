/*
 * Runs the account screens end to end on a Robolectric host against the fake shop server that
 * ShopServerRule owns. Each test starts the app through shop.host(), taps real views, and waits
 * for screens or server replies with runUntil and waitFor. It then checks both sides: the device
 * (shared preferences, the local AddressTable, toasts, alert text) and the server state (customer
 * records, sent OTPs, bookings, verified mobiles). Helpers read and close the app's alert, pick
 * rows in list dialogs, and tap by visible label. An alert must be closed with message() before
 * the next one can be told apart, because waits look only at the latest showing dialog.
 */
package com.valvalio.toffaha.mobileapp.jobs

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valvalio.toffaha.mobileapp.AndroidHostRunner
import com.valvalio.toffaha.mobileapp.AppHost
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.ShopServerRule
import com.valvalio.toffaha.mobileapp.activity.ChangePasswordActivity
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.LoginActivity
import com.valvalio.toffaha.mobileapp.activity.NewPasswordActivity
import com.valvalio.toffaha.mobileapp.activity.OTPActivity
import com.valvalio.toffaha.mobileapp.activity.OTPVerificationActivity
import com.valvalio.toffaha.mobileapp.activity.SettingActivity
import com.valvalio.toffaha.mobileapp.activity.SignUpActivity
import com.valvalio.toffaha.mobileapp.activity.SignupAddAddressActivity
import com.valvalio.toffaha.mobileapp.activity.UserProfileActivity
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.googlemap.LocationPickerActivity
import com.valvalio.toffaha.mobileapp.model.login.LoginData
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Log in, sign up with OTP, forgot password, change password, log out. */
@RunWith(AndroidHostRunner::class)
class AccountJobsTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own rule and
     * server.
     */
    @get:Rule val shop = ShopServerRule()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use asks the server for its state again instead of keeping an old
     * reference.
     */
    private val state get() = shop.server.state()
    /**
     * Null when the server has no customer with that email; callers that expect one use !!.
     */
    private fun customer(email: String) = state.customerByEmail(email)
    /**
     * Gives "" both for a null customer and for a missing key, so asserting "" covers "never set";
     * for example field(null, "deviceid") is "".
     */
    private fun field(c: JsonObject?, key: String) = c?.get(key)?.asString ?: ""

    /** The message in the alert the app shows, read and then closed with its OK button. */
    private fun message(): String {
        // Fails the test unless the latest dialog is still showing, so a stale alert that was
        // already closed is never read twice.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue("an alert is showing", dialog != null && dialog.isShowing)
        val text = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog).text.toString()
        // Clicking the OK view closes the alert; the next waitForMessage then waits for a new
        // showing dialog instead of returning at once.
        dialog.findViewById<View>(R.id.tvBlock).performClick()
        return text
    }

    private fun waitForMessage(what: String): String {
        // Counts only a showing dialog whose OK view is visible, so a dialog with that view hidden
        // does not end the wait.
        shop.waitFor(what) { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvBlock)?.visibility == View.VISIBLE }
        return message()
    }

    /** Taps the row of a list dialog (governorate, area) that reads [text]. */
    private fun choose(text: String) {
        shop.waitFor("a list with $text") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The first row whose toString equals the text; first() throws NoSuchElementException when
        // no row matches, which fails the test.
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == text }
        // The row is reached through the list's child view at the same index as its adapter
        // position.
        list.performItemClick(list.getChildAt(i), i, list.adapter.getItemId(i))
    }

    /** Taps what shows [text], as a finger on that label would (the nearest clickable view around it). */
    private fun tap(host: AppHost, text: String) {
        // Depth-first in child order, skipping any view that is not VISIBLE together with its
        // whole subtree; the trimmed text must match exactly, and the first match wins.
        fun find(v: View): View? {
            if (v.visibility != View.VISIBLE) return null
            if (v is TextView && v.text.toString().trim() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        // The error lists the texts on screen so a failed lookup shows what was there instead.
        var v: View? = find(host.current.window.decorView) ?: throw AssertionError("no '$text' on screen: ${host.texts()}")
        // Climbs from the label to the first ancestor with a click listener; if none has one, v
        // ends as null and the !! below throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    /**
     * Throws ClassCastException on a view that is not an EditText, and replaces any text already
     * there.
     */
    private fun View.type(text: String) = (this as EditText).setText(text)

    private fun openLogin(host: AppHost, dashboard: DashboardActivity): LoginActivity {
        // As a guest, choosing the Profile tab opens the login screen.
        dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_profile
        val login = host.runUntil("the login screen") { it is LoginActivity } as LoginActivity
        // Waits until the flags have arrived from the server, because the forgot-password dialog
        // depends on them (see the test that sets is_forgot_mobile_verified to "0").
        shop.waitFor("the verification flags") { login.isForgotMobileVerified.isNotEmpty() }
        return login
    }

    /** The code the server sent by SMS to the last number that asked for one. */
    private fun smsCode() = field(state.otps.last(), "otp")

    /** More on the bottom bar, then Settings in its list. */
    private fun openSettings(host: AppHost, dashboard: DashboardActivity): Activity {
        dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_setting
        // Waits until the More list shows the Settings label, because tap() fails at once when the
        // text is not on screen yet.
        host.runUntil("the More list") { host.texts(it).contains(app.getString(R.string.action_settings)) }
        tap(host, app.getString(R.string.action_settings))
        return host.runUntil("the settings screen") { it is SettingActivity }
    }

    private fun openProfile(host: AppHost, settings: Activity): UserProfileActivity {
        settings.findViewById<View>(R.id.linMyProfile).performClick()
        // the cards first come from the local table; the server's answer ends the loading shimmer
        return host.runUntil("the profile screen with the server's addresses") {
            // Each predicate receives the current activity as it; the shimmer view being GONE
            // marks the server's reply.
            it is UserProfileActivity && host.texts().contains("Salmiya") && it.findViewById<View>(R.id.linShrimmer).visibility == View.GONE
        } as UserProfileActivity
    }

    @Test
    fun logInChecksFieldsShowsTheServersRefusalThenStoresTheAccount() {
        val host = shop.host()
        val dashboard = host.launchToDashboard()
        val login = openLogin(host, dashboard)
        val email = login.findViewById<View>(R.id.etUserEmail_UserLoginFragment)
        val password = login.findViewById<View>(R.id.etPassword_UserLoginFragment)
        val signIn = login.findViewById<View>(R.id.tvSigninDone_UserLoginFragment)

        // empty and badly formed fields are refused on the spot, before any call
        signIn.performClick()
        // Tapping Sign In with both fields empty shows the email or mobile error first.
        assertEquals(app.getString(R.string.plz_enter_valid_email_mobile), message())
        // "sara@example" has no domain ending, so it counts as a badly formed email and gets the
        // same message.
        email.type("sara@example"); password.type("secret123"); signIn.performClick()
        assertEquals(app.getString(R.string.plz_enter_valid_email_mobile), message())
        email.type("sara@example.com"); password.type(""); signIn.performClick()
        assertEquals(app.getString(R.string.enter_password), message())
        // No device id yet, so the one asserted at the end was written by the successful login.
        assertEquals("", field(customer("sara@example.com"), "deviceid"))

        password.type("wrong-one"); signIn.performClick()
        // The refusal comes back from the server asynchronously, so this waits for the alert
        // instead of reading it directly.
        assertEquals("Invalid email or password", waitForMessage("the server's refusal"))
        assertFalse(BaseActivity.isLogined())

        // the mobile number works as the user name too
        email.type("50000001"); password.type("secret123"); signIn.performClick()
        // it !== dashboard requires a new Dashboard instance, opened after the login.
        val home = host.runUntil("the Dashboard, logged in") { it is DashboardActivity && it !== dashboard && BaseActivity.isLogined() }
        // The wallet (inbox) tab is shown only to a logged-in user; the logout test checks that it
        // is hidden again.
        assertTrue(home.findViewById<BottomNavigationView>(R.id.navigation).menu.findItem(R.id.navigation_inbox).isVisible)
        assertEquals("1", SharedPreferenceUtil.getPreference(app, SharedPreferenceUtil.userId, ""))
        val stored = Gson().fromJson(SharedPreferenceUtil.getPreference(app, SharedPreferenceUtil.loginData, ""), LoginData::class.java)
        assertEquals("sara@example.com", stored.customer.email)
        // The login answer fills the local address table with the account's saved addresses, in
        // this order.
        assertEquals(listOf("Home", "Work"), AddressTable(app).selectData().map { it.addressName })
        // the server knows this device now (its guest cart goes with the account)
        assertEquals("5a1e9c0ffee0d00d", field(customer("sara@example.com"), "deviceid"))
    }

    @Test
    fun socialSignInAnswerLogsInAKnownEmailAndSendsANewOneToSignUp() {
        val host = shop.host()
        val dashboard = host.launchToDashboard()
        // Facebook's graph answer for someone new: the app asks the server, then starts sign-up with the names
        openLogin(host, dashboard).checkEmailExists("nour@example.com", "Nour", "Khalid")
        // The intent extras carry the social profile into sign-up, so the user does not type them
        // again.
        val otp = host.runUntil("sign-up's mobile step") { it is OTPActivity } as OTPActivity
        assertEquals("nour@example.com", otp.intent.getStringExtra("email"))
        assertEquals("Nour", otp.intent.getStringExtra("fname"))
        // Closing the mobile step drops sign-up and goes back without logging in.
        otp.findViewById<View>(R.id.imgClose).performClick()
        val back = host.runUntil("the Dashboard again") { it is DashboardActivity }
        assertFalse(BaseActivity.isLogined())

        // Google's answer for a registered email: a social login, no password typed
        openLogin(host, back as DashboardActivity).checkEmailExists("sara@example.com", "Sara", "Ahmad")
        host.runUntil("the Dashboard, logged in") { it is DashboardActivity && it !== back && BaseActivity.isLogined() }
        assertEquals("1", SharedPreferenceUtil.getPreference(app, SharedPreferenceUtil.userId, ""))
        // A social login also registers the device with the server, as the password login does.
        assertEquals("5a1e9c0ffee0d00d", field(customer("sara@example.com"), "deviceid"))
    }

    @Test
    fun signUpWithMobileCodeNameAndAddressThenLoggedIn() {
        val host = shop.host()
        val dashboard = host.launchToDashboard()
        openLogin(host, dashboard).findViewById<View>(R.id.tvNewRegistration_UserLoginFragment).performClick()
        val otp = host.runUntil("the mobile step") { it is OTPActivity }
        // A number with no account, so the server goes on to sign-up instead of refusing it.
        otp.findViewById<View>(R.id.etMobileNumber).type("50000099")
        otp.findViewById<View>(R.id.tvSend).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvAction2_AlertDialog).performClick()   // "is this your number?" yes
        val verify = host.runUntil("the code step") { it is OTPVerificationActivity }
        // Closes the SMS notice so that later waits see only new alerts.
        message()   // the note about the SMS
        // Entering the whole code in the code view is enough to submit it; no button is pressed.
        verify.findViewById<View>(R.id.otpView).type(smsCode())

        val signUp = host.runUntil("the sign-up form") { it is SignUpActivity }
        // The verified mobile number is carried into the sign-up form.
        assertEquals("50000099", (signUp.findViewById<View>(R.id.etMobile) as EditText).text.toString())
        signUp.findViewById<View>(R.id.etUserFirstName).type("Nour")
        signUp.findViewById<View>(R.id.etUserLastName).type("Khalid")
        signUp.findViewById<View>(R.id.etUserEmail).type("nour@example.com")
        signUp.findViewById<View>(R.id.etPassword).type("nour1234")
        // male, then female, then male again: male is lit and sent
        for (radio in listOf(R.id.llMaleRadio, R.id.llFemaleRadio, R.id.llMaleRadio)) signUp.findViewById<View>(radio).performClick()
        signUp.findViewById<View>(R.id.tvSubmit).performClick()

        // the address screen opens the map first; the user confirms the point and picks governorate and area
        host.runUntil("the map") { it is LocationPickerActivity }
        tap(host, app.getString(R.string.confirm))
        val address = host.runUntil("the address form") { it is SignupAddAddressActivity }
        // The governorate must be picked first, because the area list offered next depends on it.
        choose("Hawalli")
        choose("Salmiya")
        address.findViewById<View>(R.id.edtGoogleBlock).type("4")
        address.findViewById<View>(R.id.edtGoogleStreet).type("12")
        address.findViewById<View>(R.id.edtHouseNameNumber).type("7")
        address.findViewById<View>(R.id.tvSaveAddress).performClick()

        // The welcome alert comes from the server's answer to the address save.
        assertEquals("Your account has been created", waitForMessage("the welcome"))
        host.runUntil("the Dashboard, logged in") { it is DashboardActivity && it !== dashboard && BaseActivity.isLogined() }
        val nour = customer("nour@example.com")!!
        assertEquals(field(nour, "id"), SharedPreferenceUtil.getPreference(app, SharedPreferenceUtil.userId, ""))
        // The server stores the mobile as verified ("1") and the last radio tapped as the gender.
        assertEquals(listOf("Nour", "nour1234", "50000099", "1", "male"), listOf("f_name", "password", "mobile_phone", "mobile_verified", "gender").map { field(nour, it) })
        val saved = nour.getAsJsonArray("addresses").single().asJsonObject
        // The area, block, street and building typed on the form, as the server stored them.
        assertEquals(listOf("3", "4", "12", "7", "1"), listOf("area_id", "block", "street", "building", "house_type").map { field(saved, it) })
        assertEquals("29.3218274", field(saved, "latitude"))
        // the device keeps the server's list, with the id an order then sends as address_id
        assertEquals(listOf(field(saved, "id")), AddressTable(app).selectData().map { it.id })
        // The server remembers that this number passed its SMS check.
        assertTrue(state.verifiedMobiles.contains("50000099"))
    }

    @Test
    fun forgotPasswordByMobileCodeSetsANewPasswordThatLogsIn() {
        val host = shop.host()
        val dashboard = host.launchToDashboard()
        openLogin(host, dashboard).findViewById<View>(R.id.tvForgotPassword_UserLoginFragment).performClick()
        // The forgot-password dialog reuses the login email field's id for its input.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.etUserEmail_UserLoginFragment).type("50000001")
        dialog.findViewById<View>(R.id.tvAction2_AlertDialog).performClick()
        val verify = host.runUntil("the code step") { it is OTPVerificationActivity }
        // Closes the note about the SMS before waiting for the timer.
        message()
        // the four minutes run out: the screen stays, and its resend button asks for a new code
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4))
        val resend = verify.findViewById<View>(R.id.tvReSendSMS)
        // After the timeout the resend button is enabled and the code screen has not closed
        // itself.
        assertTrue("resend offered on the code screen", resend.isEnabled && !verify.isFinishing)
        resend.performClick()
        // Only after resending is the last recorded OTP the one that smsCode() reads below.
        assertEquals("A new code was sent", waitForMessage("the new code's notice"))
        verify.findViewById<View>(R.id.otpView).type(smsCode())

        val newPassword = host.runUntil("the new password form") { it is NewPasswordActivity }
        newPassword.findViewById<View>(R.id.etNewPassword_ChangePasswordFragment).type("fresh4567")
        newPassword.findViewById<View>(R.id.etConfirmPassword_ChangePasswordFragment).type("fresh4567")
        // the keyboard's Done key on the confirm field, which chooses the reset as the Done button does
        newPassword.findViewById<EditText>(R.id.etConfirmPassword_ChangePasswordFragment).onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Waits on the server's record, because the reset is an asynchronous call.
        shop.waitFor("the password changed") { field(customer("sara@example.com"), "password") == "fresh4567" }

        // the app asks for a login again, and the new password is the one that works
        val login = host.runUntil("the login screen again") { it is LoginActivity && it !== dashboard }
        login.findViewById<View>(R.id.etUserEmail_UserLoginFragment).type("sara@example.com")
        login.findViewById<View>(R.id.etPassword_UserLoginFragment).type("fresh4567")
        login.findViewById<View>(R.id.tvSigninDone_UserLoginFragment).performClick()
        host.runUntil("the Dashboard, logged in") { it is DashboardActivity && BaseActivity.isLogined() }
    }

    @Test
    fun forgotPasswordByEmailOrMobileWhenMobileRecoveryIsOff() {
        // Set before the host starts, so the login screen reads "0" when it loads the flags and
        // switches the dialog to the email-or-mobile form.
        state.data.getAsJsonObject("mobile_verified_flags").addProperty("is_forgot_mobile_verified", "0")
        val host = shop.host()
        val login = openLogin(host, host.launchToDashboard())
        // the dialog then asks for an "Email or Mobile Number" and sends either to forgot_password
        for ((entry, sentTo) in listOf("50000001" to "mobile", "sara@example.com" to "email")) {
            login.findViewById<View>(R.id.tvForgotPassword_UserLoginFragment).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(app.getString(R.string.email_phone_number), (dialog.findViewById<View>(R.id.etUserEmail_UserLoginFragment) as EditText).hint)
            dialog.findViewById<View>(R.id.etUserEmail_UserLoginFragment).type(entry)
            dialog.findViewById<View>(R.id.tvAction2_AlertDialog).performClick()
            // The wait ends when the dialog closes; the failure text is a lambda so that it reads
            // any alert on screen only when the wait fails.
            shop.waitFor({ "the server's answer for $entry; alert: " + ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)?.text }) { !dialog.isShowing }
            assertEquals("We have sent password reset instructions to your $sentTo", ShadowToast.getTextOfLatestToast())
        }
        // Neither path changes the stored password; they only send instructions.
        assertEquals("secret123", field(customer("sara@example.com"), "password"))
    }

    @Test
    fun aGuestsProfileAndOrdersRowsInSettingsOpenTheLogin() {
        val host = shop.host()
        val settings = openSettings(host, host.launchToDashboard())
        settings.findViewById<View>(R.id.linMyProfile).performClick()
        val login = host.runUntil("the login screen") { it is LoginActivity }
        // Closing the login screen returns to the same Settings instance, which the next wait
        // checks by identity.
        login.finish()
        host.runUntil("Settings again") { it === settings }.findViewById<View>(R.id.linMyOrder).performClick()
        // it !== login makes sure the Orders row opened a new login screen.
        host.runUntil("the login screen again") { it is LoginActivity && it !== login }
    }

    @Test
    fun changePasswordFromProfileChecksTheOldOne() {
        val host = shop.host()
        // host.logIn() gives back the logged-in Dashboard, which then opens Settings and the
        // Profile.
        val profile = openProfile(host, openSettings(host, host.logIn()))
        profile.findViewById<View>(R.id.tvChangePassword_UserProfileFragment).performClick()
        val change = host.runUntil("the change password form") { it is ChangePasswordActivity }
        val old = change.findViewById<View>(R.id.etOldPassword_ChangePasswordFragment)
        change.findViewById<View>(R.id.etNewPassword_ChangePasswordFragment).type("newpass99")
        change.findViewById<View>(R.id.etConfirmPassword_ChangePasswordFragment).type("newpass99")
        old.type("not-it")
        change.findViewById<View>(R.id.tvDone_ChangePasswordFragment).performClick()
        // The server checks the old password, so a wrong one comes back as an alert and nothing is
        // changed.
        assertEquals("Your old password is not correct", waitForMessage("the server's refusal"))

        old.type("secret123")
        change.findViewById<View>(R.id.tvDone_ChangePasswordFragment).performClick()
        host.runUntil("back on the profile") { it is UserProfileActivity }
        // The success notice is a toast, not an alert, so it is read after the screen goes back to
        // the profile.
        assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast())
        // the old password no longer logs in: the server holds only the new one
        assertEquals("newpass99", field(customer("sara@example.com"), "password"))
    }

    @Test
    fun blockedAccountIsLoggedOutWhenTheUserConfirmsTheWalletsNotice() {
        val host = shop.host()
        val dashboard = host.logIn()
        // Set after login, so only the server's next answer, to the wallet request, reports the
        // block.
        customer("sara@example.com")!!.addProperty("is_blocked", "1")
        dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_inbox   // the wallet
        // the user taps OK on each notice the app shows; the wallet's logs out
        val seen = mutableListOf<String>()
        // On each poll the latest showing alert with a visible OK view is recorded and closed, as
        // a user would tap OK on each one, until a guest Dashboard appears.
        host.runUntil("the Dashboard as a guest") {
            ShadowDialog.getShownDialogs().lastOrNull { d -> d.isShowing && d.findViewById<View>(R.id.tvBlock)?.visibility == View.VISIBLE }?.let { d ->
                seen.add(d.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog).text.toString())
                d.findViewById<View>(R.id.tvBlock).performClick()
            }
            it is DashboardActivity && !BaseActivity.isLogined()
        }
        assertTrue(seen.contains("Your account is blocked. Please contact us."))
        // Logging out cleared the stored user id.
        assertEquals("", SharedPreferenceUtil.getPreference(app, SharedPreferenceUtil.userId, ""))
    }

    @Test
    fun logOutFromProfileClearsTheDeviceAndReleasesTheHeldSlot() {
        // AppConstants.selectedTimeSlot is static and can outlive a test, so it is cleared before
        // this one starts.
        AppConstants.selectedTimeSlot = null
        val host = shop.host()
        val profile = openProfile(host, openSettings(host, host.logIn()))
        // A booking owned by user "1", the logged-in account, that the logout should release on
        // the server.
        state.bookings.add(Gson().fromJson("""{"id":"90","slot_id":"1","date":"2030-01-01","owner":"1","kind":"pre","created_ms":${System.currentTimeMillis()}}""", JsonObject::class.java))
        profile.findViewById<View>(R.id.tvLogout_UserProfileFragment).performClick()
        // Confirms the logout in the dialog that the Logout row opens.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvLogout).performClick()
        val dashboard = host.runUntil("the Dashboard as a guest") { it is DashboardActivity && !BaseActivity.isLogined() }
        assertEquals(app.getString(R.string.your_are_suc_logout), ShadowToast.getTextOfLatestToast())
        assertEquals("", SharedPreferenceUtil.getPreference(app, SharedPreferenceUtil.userId, ""))
        // The local address table is emptied on logout.
        assertEquals(0, AddressTable(app).selectData().size)
        // The server has no booking left for the account that logged out.
        assertTrue(state.bookings.none { field(it, "owner") == "1" })
        assertFalse(dashboard.findViewById<BottomNavigationView>(R.id.navigation).menu.findItem(R.id.navigation_inbox).isVisible)
        // Profile asks for a login again
        dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_profile
        host.runUntil("the login screen") { it is LoginActivity }
    }
}
