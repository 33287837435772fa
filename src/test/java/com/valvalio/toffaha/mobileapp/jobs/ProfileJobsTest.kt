/*
 * Tests the logged-in customer's account screens from end to end. Each test seeds the server state
 * or places orders through direct server calls, logs in through the host and taps the real views.
 * It then checks both what the screen shows and what the server state recorded. ProfileSteps holds
 * the shared moves: placing an order from outside the app, switching tabs, reaching Settings,
 * tapping a row by its text and picking from list dialogs. It also holds read-outs of the latest
 * dialog still showing and of view trees. buyPrepaidCard and redeem carry the common start of the
 * wallet and reward flows and return the screen the test goes on from.
 */
package com.valvalio.toffaha.mobileapp.jobs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.valvalio.toffaha.mobileapp.AndroidHostRunner
import com.valvalio.toffaha.mobileapp.AppHost
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.ShopServerRule
import com.valvalio.toffaha.mobileapp.activity.AddressSelectionActivity
import com.valvalio.toffaha.mobileapp.activity.CardPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.KnetPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.activity.LoginActivity
import com.valvalio.toffaha.mobileapp.activity.MyLoyaltyPointActivity
import com.valvalio.toffaha.mobileapp.activity.MyOrdersActivity
import com.valvalio.toffaha.mobileapp.activity.OTPActivity
import com.valvalio.toffaha.mobileapp.activity.OTPVerificationActivity
import com.valvalio.toffaha.mobileapp.activity.PrepaidCardActivity
import com.valvalio.toffaha.mobileapp.activity.SettingActivity
import com.valvalio.toffaha.mobileapp.activity.SignupAddAddressActivity
import com.valvalio.toffaha.mobileapp.activity.UserProfileActivity
import com.valvalio.toffaha.mobileapp.googlemap.LocationPickerActivity
import com.valvalio.toffaha.mobileapp.jobs.ProfileSteps.choose
import com.valvalio.toffaha.mobileapp.jobs.ProfileSteps.dialog
import com.valvalio.toffaha.mobileapp.jobs.ProfileSteps.dialogText
import com.valvalio.toffaha.mobileapp.jobs.ProfileSteps.field
import com.valvalio.toffaha.mobileapp.jobs.ProfileSteps.list
import com.valvalio.toffaha.mobileapp.jobs.ProfileSteps.openSettings
import com.valvalio.toffaha.mobileapp.jobs.ProfileSteps.placeOrder
import com.valvalio.toffaha.mobileapp.jobs.ProfileSteps.scrollToEnd
import com.valvalio.toffaha.mobileapp.jobs.ProfileSteps.tab
import com.valvalio.toffaha.mobileapp.jobs.ProfileSteps.tapText
import com.valvalio.toffaha.mobileapp.jobs.ProfileSteps.views
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The account jobs (orders, wallet and prepaid cards, loyalty, profile), from the Dashboard. */
@RunWith(AndroidHostRunner::class)
class ProfileJobsTest {
    @get:Rule val shop = ShopServerRule()
    /**
     * A getter, so every read sees the rule's current server state rather than one taken when the
     * class was built.
     */
    private val state get() = shop.server.state()
    /**
     * The customer record with id 1, whose points, wallet and addresses the tests read back; !!
     * fails at once if the state lacks it.
     */
    private val sara get() = state.customer("1")!!

    @Test fun myOrdersListsThePlacedOrdersPageByPageAndOpensAnOrdersReceipt() {
        // Twelve orders give two pages: 10 rows at first, and the last 2 after scrolling.
        repeat(12) { placeOrder(shop) }
        val host = shop.host()
        val settings = openSettings(host, host.logIn())
        settings.findViewById<View>(R.id.linMyOrder).performClick()
        val orders = host.runUntil("the first page of my orders") {
            // The list is newest first, so Order# 12 and 11 head the first page.
            it is MyOrdersActivity && list(it).adapter?.count == 10 && host.texts().containsAll(listOf("Order# 12", "Order# 11", "PENDING"))
        }
        val list = list(orders)
        // scrollToEnd reports a touch scroll before jumping to the last row, and that is what
        // makes the list fetch the next page.
        scrollToEnd(list)
        host.runUntil("the second page") { list.adapter.count == 12 }
        list.setSelection(11)
        host.runUntil("the oldest order on screen") { list.lastVisiblePosition == 11 }
        // getChildAt takes an index among the visible rows, so adapter position 11 is offset by
        // firstVisiblePosition: with rows 5 to 11 on screen, the oldest order is child 6.
        list.getChildAt(11 - list.firstVisiblePosition).findViewById<View>(R.id.ll_orderDetails).performClick()
        val open = shadowOf(orders).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        // orders[0] is the first order placed, the oldest, which sits at position 11 at the bottom
        // of the newest-first list.
        assertEquals(state.orders[0].get("order_pdf_file").asString, open.dataString)
        // Fetching the URL shows that the link leads to a real receipt at the server.
        assertTrue(URL(open.dataString).readText().contains("Order #TF10001"))
    }

    @Test fun walletShowsTheBalanceAndAPaidPrepaidCardTopsItUp() {
        val host = shop.host()
        val dashboard = host.logIn()
        val knet = buyPrepaidCard(host, dashboard, "Gold card", R.id.ll_Knet, KnetPaymentWebviewActivity::class.java)
        // buyPrepaidCard starts from a 10.000 KD balance. The Gold card adds 28.000, so the wallet
        // holds 38.000, and the history's last entry records the 28.000 added.
        assertEquals("38.000", sara.get("wallet_amount").asString)
        assertEquals("28.000", state.walletHistory.last().get("wallet_amount").asString)
        // tvBlock closes the top-up answer. The payment page and the card list are then closed in
        // turn to get back to the Dashboard.
        dialog()!!.findViewById<View>(R.id.tvBlock).performClick()
        knet.findViewById<View>(R.id.imgClose).performClick()
        host.runUntil("the prepaid cards again") { it is PrepaidCardActivity }.findViewById<View>(R.id.imgClose).performClick()
        host.runUntil("the Dashboard") { it === dashboard }
        placeOrder(shop, "3")   // 13.000 KD paid from the wallet on another device
        // The order was placed outside the app, so the wallet tab is left and opened again to read
        // the balance afresh: 38.000 − 13.000 = 25.000 KD.
        tab(dashboard, R.id.navigation_home)
        tab(dashboard, R.id.navigation_inbox)
        host.runUntil("the new balance and its history") {
            host.texts().contains("25.000 KD") && host.texts().any { t -> t.startsWith("28.000 KD Prepaid card purchased via KNET") }
        }
        // The message argument prints every text on screen if the check fails.
        assertTrue(host.texts().toString(), host.texts().contains("Payment for order #TF10001"))
    }

    @Test fun aPrepaidCardPaidByCreditCardTopsUpTheWallet() {
        val host = shop.host()
        buyPrepaidCard(host, host.logIn(), "Silver card", R.id.ll_Checkout_Credit, CardPaymentWebviewActivity::class.java)
        // From the same 10.000 start the Silver card leaves 21.000, so it adds 11.000.
        assertEquals("21.000", sara.get("wallet_amount").asString)
    }

    @Test fun redeemingARewardAsksForAnAddressAndLowersThePointsAsTheServerCounts() {
        val host = shop.host()
        val dashboard = host.logIn()
        // redeem stops at the address choice. Picking Sharq and redeeming brings the points from
        // 120 down to 20, and the redemption is recorded against address id 1.
        val pick = redeem(host, dashboard, "Box of Dates")
        tapText(pick, "Sharq")
        pick.findViewById<View>(R.id.btnRedeem).performClick()
        host.runUntil("the Profile tab with the points left") { it === dashboard && host.texts().contains("20") }
        assertEquals("20", sara.get("loyalty_points").asString)
        assertEquals("1", state.redemptions.last().get("address_id").asString)
        // linBalance opens the points history, where the redemption shows by the reward's name.
        dashboard.findViewById<View>(R.id.linBalance).performClick()
        host.runUntil("the points history") { it is MyLoyaltyPointActivity && host.texts().contains("Redeemed: Box of Dates") }
    }

    @Test fun redeemingToAnAddressWithoutAMapLocationTakesAPinFirst() {
        val host = shop.host()
        val pick = redeem(host, host.logIn(), "Free delivery")
        // A function, so each call finds the Salmiya row as it is now. Comparing view identity
        // later proves the list was drawn again.
        val salmiya = { views(pick.window.decorView).single { it is TextView && it.isShown && it.text.toString() == "Salmiya" } }
        val unlocated = salmiya()
        tapText(pick, "Salmiya")   // Work has no map location yet
        val map = host.runUntil("the map") { it is LocationPickerActivity }
        // The map's confirm is tapped by its localized text and takes the pin where the map
        // stands.
        tapText(map, map.getString(R.string.confirm))
        val form = host.runUntil("the address form") { it is SignupAddAddressActivity }
        // choose waits for each list dialog, so the governorate has to be picked before its area.
        choose(host, "Hawalli")
        choose(host, "Salmiya")
        form.findViewById<EditText>(R.id.edtGoogleBlock).setText("5")
        form.findViewById<EditText>(R.id.edtGoogleStreet).setText("Salem Al Mubarak")
        form.findViewById<EditText>(R.id.edtOfficeAppartoffice).setText("4")
        form.findViewById<View>(R.id.tvSaveAddress).performClick()
        // Address id 2 is the one the Salmiya tap opened.
        val work = { sara.getAsJsonArray("addresses").map { it.asJsonObject }.single { it.get("id").asString == "2" } }
        host.runUntil("the pin saved at the server and the list drawn again") {
            // The latitude shows the pin reached the server, and a new Salmiya view shows the list
            // was redrawn before it is tapped again.
            it === pick && work().get("latitude").asString == "29.3218274" && salmiya() !== unlocated
        }
        tapText(pick, "Salmiya")
        pick.findViewById<View>(R.id.btnRedeem).performClick()
        host.runUntil("the reward redeemed") { state.redemptions.isNotEmpty() }
        assertEquals("2", state.redemptions.last().get("address_id").asString)
    }

    @Test fun aRewardTheServerNoLongerCoversIsRefusedWithItsMessage() {
        val host = shop.host()
        // meanwhile runs after the rewards show, so the screen still shows 120 points while the
        // server holds only 40. The app lets the tap through and the server refuses it.
        val pick = redeem(host, host.logIn(), "Free delivery") {
            sara.addProperty("loyalty_points", "40")   // spent on another device meanwhile
        }
        tapText(pick, "Sharq")
        pick.findViewById<View>(R.id.btnRedeem).performClick()
        host.runUntil("the server's refusal") { dialogText() == "You do not have enough points" }
        // The refusal changes nothing at the server: the points stay at 40 and no redemption is
        // recorded.
        assertEquals("40", sara.get("loyalty_points").asString)
        assertTrue(state.redemptions.isEmpty())
    }

    /** The profile first draws the local copy; the server's answer ends the loading shimmer. */
    private fun loaded(profile: Activity) = profile.findViewById<View>(R.id.linShrimmer).visibility == View.GONE

    @Test fun profileShowsTheCustomerAndSavesAChangedName() {
        val host = shop.host()
        val settings = openSettings(host, host.logIn())
        settings.findViewById<View>(R.id.linMyProfile).performClick()
        val profile = host.runUntil("the profile with its addresses") {
            // All four conditions must hold at once. Without loaded, the test could act on the
            // screen before the server's answer is drawn.
            it is UserProfileActivity && field(it, R.id.etUserFullName_FirstName) == "Sara" && host.texts().contains("Salmiya") && loaded(it)
        }
        assertEquals("sara@example.com", field(profile, R.id.etUserEmail_UserProfileFragment))
        profile.findViewById<EditText>(R.id.etUserFullName_FirstName).setText("Sarah")
        profile.findViewById<View>(R.id.tvEditUserProfile_UserProfileFragment).performClick()
        host.runUntil("the server's answer") { dialogText() == "Your profile has been updated" }
        assertEquals("Sarah", sara.get("f_name").asString)
        // Saving a new name leaves both addresses in place.
        assertEquals(2, sara.getAsJsonArray("addresses").size())
    }

    @Test fun addingAnAddressWithGovernorateAndAreaFromTheProfileSavesItAtTheServer() {
        val host = shop.host()
        val settings = openSettings(host, host.logIn())
        settings.findViewById<View>(R.id.linMyProfile).performClick()
        val profile = host.runUntil("the profile with its addresses") { it is UserProfileActivity && host.texts().contains("Salmiya") && loaded(it) }
        profile.findViewById<View>(R.id.tvAddInforMore).performClick()
        val map = host.runUntil("the map") { it is LocationPickerActivity }
        tapText(map, map.getString(R.string.confirm))
        val form = host.runUntil("the address form") { it is SignupAddAddressActivity }
        choose(host, "Hawalli")
        choose(host, "Salmiya")
        form.findViewById<EditText>(R.id.edtAddName).setText("Gym")
        form.findViewById<EditText>(R.id.edtGoogleBlock).setText("7")
        form.findViewById<EditText>(R.id.edtGoogleStreet).setText("Baghdad")
        form.findViewById<EditText>(R.id.edtHouseNameNumber).setText("12")
        form.findViewById<View>(R.id.tvSaveAddress).performClick()
        // The same profile instance is back in front, and the server now holds a third address.
        host.runUntil("the profile with the new address saved") { it === profile && sara.getAsJsonArray("addresses").size() == 3 }
        val added = sara.getAsJsonArray("addresses").map { it.asJsonObject }.single { it.get("address_name").asString == "Gym" }
        // The form's fields land on the server's keys: Salmiya as area 3, block 7, street Baghdad,
        // building 12.
        assertEquals(listOf("3", "7", "Baghdad", "12"), listOf("area_id", "block", "street", "building").map { added.get(it).asString })
        // The texts are joined with "|" so that one contains check matches the address line as
        // drawn.
        host.runUntil("the new address on the profile") { host.texts().joinToString("|").contains("Block 7, St. Baghdad, House 12") }
    }

    @Test fun editingAnAddressMovesItToAnotherAreaAtTheServer() {
        val host = shop.host()
        val settings = openSettings(host, host.logIn())
        settings.findViewById<View>(R.id.linMyProfile).performClick()
        val profile = host.runUntil("the profile with its addresses") { it is UserProfileActivity && host.texts().contains("Sharq") && loaded(it) }
        // With a target, tapText climbs from the Sharq label to the row that holds llEditAddress
        // and taps that view, not the row.
        tapText(profile, "Sharq", R.id.llEditAddress)
        val map = host.runUntil("the map") { it is LocationPickerActivity }
        tapText(map, map.getString(R.string.confirm))
        val form = host.runUntil("the address form") { it is SignupAddAddressActivity }
        choose(host, "Capital")
        choose(host, "Dasman")
        form.findViewById<EditText>(R.id.edtGoogleBlock).setText("3")
        form.findViewById<EditText>(R.id.edtGoogleStreet).setText("11")
        form.findViewById<EditText>(R.id.edtBuildingNameNumber).setText("15")
        form.findViewById<EditText>(R.id.edtBuildingFloor).setText("3")
        form.findViewById<EditText>(R.id.edtOfficeAppartoffice).setText("8")
        form.findViewById<View>(R.id.tvSaveAddress).performClick()
        val home = { sara.getAsJsonArray("addresses").map { it.asJsonObject }.single { it.get("address_name").asString == "Home" } }
        // The edited address is the one named Home; its area must become 2, the id for Dasman.
        host.runUntil("the address moved at the server") { it === profile && home().get("area_id").asString == "2" }
        assertEquals(listOf("3", "11"), listOf("block", "street").map { home().get(it).asString })
        // The count stays 2, so the address was changed in place rather than added.
        assertEquals(2, sara.getAsJsonArray("addresses").size())
        // The area name and the block line are neighbouring texts, so they read "Dasman|Block 3,
        // St. 11" once joined.
        host.runUntil("the moved address on the profile") { host.texts().joinToString("|").contains("Dasman|Block 3, St. 11") }
    }

    @Test fun changingTheMobileTakesTheSmsCodeThenSignsOut() {
        val host = shop.host()
        val settings = openSettings(host, host.logIn())
        settings.findViewById<View>(R.id.linMyProfile).performClick()
        // The link is used only once it is shown and the profile has loaded.
        val profile = host.runUntil("the change-number link") { it is UserProfileActivity && it.findViewById<View>(R.id.tvChangeNumber).isShown && loaded(it) }
        profile.findViewById<View>(R.id.tvChangeNumber).performClick()
        val otp = host.runUntil("the new-number screen") { it is OTPActivity }
        otp.findViewById<EditText>(R.id.etMobileNumber).setText("50000002")
        otp.findViewById<View>(R.id.tvSend).performClick()
        // Before any code is sent, the number is shown for confirmation with its country prefix.
        host.runUntil("the number to confirm") { dialogText() == "+965 50000002" }
        // In these flows tvAction2_AlertDialog is the confirming button; it also accepts the
        // reward and the verification question.
        dialog()!!.findViewById<View>(R.id.tvAction2_AlertDialog).performClick()
        val verify = host.runUntil("the code screen") { it is OTPVerificationActivity }
        // The code is taken from the server's record of sent codes, as a user would read it from
        // the SMS.
        verify.findViewById<EditText>(R.id.otpView).setText(state.otps.last().get("otp").asString)
        // Either screen may be in front after sign-out; the check that matters is isLogined
        // turning false.
        host.runUntil("signed out, asked to sign in again") { (it is DashboardActivity || it is LoginActivity) && !BaseActivity.isLogined() }
        // endsWith allows for the prefix stored with the number.
        assertTrue(sara.get("mobile_phone").asString, sara.get("mobile_phone").asString.endsWith("50000002"))
    }

    @Test fun anUnverifiedMobileTakesTheSmsCodeOnceBeforeTheProfileSaves() {
        // An unverified mobile makes the first profile save ask for verification.
        sara.addProperty("mobile_verified", "0")
        val host = shop.host()
        val settings = openSettings(host, host.logIn())
        settings.findViewById<View>(R.id.linMyProfile).performClick()
        val profile = host.runUntil("the profile") { it is UserProfileActivity && field(it, R.id.etUserFullName_FirstName) == "Sara" && loaded(it) }
        profile.findViewById<EditText>(R.id.etUserFullName_FirstName).setText("Sarah")
        profile.findViewById<View>(R.id.tvEditUserProfile_UserProfileFragment).performClick()
        host.runUntil("the question") { dialogText() == profile.getString(R.string.your_mobile_number) }
        dialog()!!.findViewById<View>(R.id.tvAction2_AlertDialog).performClick()
        val verify = host.runUntil("the code screen") { it is OTPVerificationActivity }
        val code = state.otps.last().get("otp").asString
        // A code sure to differ from the real one: "0000", or "1111" if the real code is "0000".
        verify.findViewById<EditText>(R.id.otpView).setText(if (code == "0000") "1111" else "0000")
        host.runUntil("the wrong code refused") { dialogText() == "Invalid verification code" }
        // tvBlock closes the refusal so the right code can be typed.
        dialog()!!.findViewById<View>(R.id.tvBlock).performClick()
        verify.findViewById<EditText>(R.id.otpView).setText(code)
        // The code screen closes and the profile is read again from the server.
        host.runUntil("the profile again, verified at the server") {
            // The profile is read again from the server, so the earlier "Sarah" is gone and the
            // name must be typed once more.
            it === profile && verify.isFinishing && sara.get("mobile_verified").asString == "1" && field(it, R.id.etUserFullName_FirstName) == "Sara"
        }
        profile.findViewById<EditText>(R.id.etUserFullName_FirstName).setText("Sarah")
        profile.findViewById<View>(R.id.tvEditUserProfile_UserProfileFragment).performClick()
        host.runUntil("the server's answer") { dialogText() == "Your profile has been updated" }
        assertEquals("Sarah", sara.get("f_name").asString)
        // Only one code was sent in all: the retry after the wrong code used the same one, and the
        // second save asked for none.
        assertEquals(1, state.otps.size)
    }


    /** Wallet tab, Redeem, then [card] paid with [method]: its [page] loaded, paid at the stand-in, and the answer shown. */
    private fun buyPrepaidCard(host: AppHost, dashboard: DashboardActivity, card: String, method: Int, page: Class<out Activity>): Activity {
        // Starts on the wallet tab, where the seeded 10.000 KD must show before Redeem is tapped.
        tab(dashboard, R.id.navigation_inbox)
        host.runUntil("the wallet balance") { host.texts().contains("10.000 KD") }
        dashboard.findViewById<View>(R.id.tvRedeem).performClick()
        val cards = host.runUntil("the prepaid cards") { it is PrepaidCardActivity && host.texts().contains(card) }
        tapText(cards, card)
        // The payment views exist only inside the dialog, so the click waits until the chosen one
        // is shown.
        host.runUntil("the payment choices") { dialog()?.findViewById<View>(method)?.isShown == true }
        dialog()!!.findViewById<View>(method).performClick()
        val paying = host.runUntil("the payment page") { page.isInstance(it) }
        // The payment is marked paid at the server before the page loads, so the page ends in
        // success.
        shop.server.markPaid("1")
        // host.loadPage drives the payment screen's first WebView, the one holding the payment
        // page.
        host.loadPage(views(paying.window.decorView).filterIsInstance<WebView>().first())
        host.runUntil("the payment answer") { dialogText() == "Your wallet has been topped up" }
        // Returns the payment screen so the caller can close it.
        return paying
    }

    /** Profile tab, the [reward] among Sara's 120 points ([meanwhile] happens once they show), Yes: the address choice. */
    private fun redeem(host: AppHost, dashboard: DashboardActivity, reward: String, meanwhile: () -> Unit = {}): Activity {
        tab(dashboard, R.id.navigation_profile)
        // 120 is the customer's points at the start; the reward's own text must be listed too.
        host.runUntil("the rewards") { host.texts().containsAll(listOf("120", reward)) }
        meanwhile()
        // With tvGoToPrepaid as the target, the tap lands on that button inside the reward's row.
        tapText(dashboard, reward, R.id.tvGoToPrepaid)
        host.runUntil("the confirmation") { dialogText()?.contains(reward) == true }
        dialog()!!.findViewById<View>(R.id.tvAction2_AlertDialog).performClick()
        return host.runUntil("the delivery address choice") {
            // Both saved addresses must be listed before the caller picks one.
            it is AddressSelectionActivity && host.texts().containsAll(listOf("Sharq", "Salmiya"))
        }
    }
}

/** The user's steps and what the screen shows, shared by the account job tests. */
internal object ProfileSteps {
    // ---- the user's steps ----

    /** An order placed from another of the customer's devices: cart, then checkout (cash unless [method] says). */
    fun placeOrder(shop: ShopServerRule, method: String = "1") {
        // 10 units are added for customer 1, then checked out to address 1.
        shop.call("add_to_cart_v9", "user_id" to "1", "product_id" to "1001", "product_unit_id" to "5001", "quantity" to "10")
        val placed: JsonObject = shop.call("checkout_order_v10", "user_id" to "1", "address_id" to "1", "payment_method" to method)
        // A status of "0" counts as placed; the whole reply is the failure message otherwise.
        assertEquals(placed.toString(), "0", placed.get("status").asString)
    }

    fun tab(dashboard: DashboardActivity, item: Int) {
        dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = item
    }

    /** The More tab, then its Settings row. */
    fun openSettings(host: AppHost, dashboard: DashboardActivity): SettingActivity {
        tab(dashboard, R.id.navigation_setting)
        // The More list is the RecyclerView with exactly two children; its second child, index 1,
        // is the Settings row.
        host.runUntil("the More list") { views(it.window.decorView).any { v -> v is RecyclerView && v.childCount == 2 } }
        val more = views(dashboard.window.decorView).filterIsInstance<RecyclerView>().first { it.childCount == 2 }
        more.getChildAt(1).performClick()
        return host.runUntil("the Settings screen") { it is SettingActivity } as SettingActivity
    }

    /** A finger drags the list to its end. */
    fun scrollToEnd(list: ListView) {
        (list as AbsListView.OnScrollListener).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
        // The list itself is cast to a scroll listener, so it must implement one or the cast
        // throws. The touch-scroll state sent first makes the jump to the last row count as a
        // drag.
        list.setSelection(list.adapter.count - 1)
    }

    /** Taps the row showing [text] (or, with [target], the view of that id in the row). */
    fun tapText(activity: Activity, text: String, target: Int = 0) {
        // Only shown TextViews count, matched on trimmed text and taken first in tree order. If
        // none matches, first throws NoSuchElementException.
        val label = views(activity.window.decorView).first { it is TextView && it.isShown && it.text.toString().trim() == text }
        var row: View = label
        // Climbs to the first clickable ancestor, or with a target, to the first ancestor that
        // contains that id. It stops at the root if none does.
        while (row.parent is View && (if (target != 0) row.findViewById<View>(target) == null else !row.isClickable)) row = row.parent as View
        (if (target != 0) row.findViewById(target) else row).performClick()
    }

    // ---- what the screen shows ----

    fun list(activity: Activity) = activity.findViewById<ListView>(R.id.listViewMyOrders)

    fun field(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Taps the row of a list dialog (governorate, area) that reads [text]. */
    fun choose(host: AppHost, text: String) {
        // Waits for a showing AlertDialog; each pick opens the next list, so calls must follow the
        // dialogs' order.
        host.runUntil("a list with $text") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Items are matched by toString, so the adapter's items must print as the labels shown.
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == text }
        // A freshly built row view is passed so that the list's item click listener runs as it
        // would for a real tap.
        list.performItemClick(list.adapter.getView(i, null, list), i, list.adapter.getItemId(i))
    }

    /**
     * Only a dialog still showing counts; a dismissed latest dialog gives null.
     */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * Reads the message view of the app's alert layout; dialogs without it give null.
     */
    fun dialogText(): String? = dialog()?.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)?.text?.toString()

    /**
     * Depth first, parent before children, so first picks the earliest match in tree order.
     */
    fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
