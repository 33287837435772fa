/*
 * Drives the shop app through its real screens under Robolectric and checks both what the screens
 * show and what the server recorded. Each test seeds the server through shop (cart lines, held
 * slots, bookings, flags), starts the app with shop.host(), then taps from screen to screen. The
 * private helpers near the end are the person's steps and must run in order: toAddressStep needs
 * the Dashboard to know the held slot, toPaymentFromAddresses needs the address list, and
 * toPaymentStep chains the two. The view readers (views, texts, tap, row) walk the live view tree.
 * Every wait polls with host.runUntil instead of sleeping, since lists and dialogs fill in only as
 * server answers arrive.
 */
package com.valvalio.toffaha.mobileapp.jobs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.valvalio.toffaha.mobileapp.AndroidHostRunner
import com.valvalio.toffaha.mobileapp.AppHost
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.ShopServerRule
import com.valvalio.toffaha.mobileapp.activity.CardPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.activity.CheckoutActivity
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.ErrorActivity
import com.valvalio.toffaha.mobileapp.activity.KnetPaymentWebviewActivity
import com.valvalio.toffaha.mobileapp.activity.PrepaidCardActivity
import com.valvalio.toffaha.mobileapp.activity.LoginActivity
import com.valvalio.toffaha.mobileapp.activity.OTPVerificationActivity
import com.valvalio.toffaha.mobileapp.activity.ProductActivity
import com.valvalio.toffaha.mobileapp.activity.ProductDetailsActivity
import com.valvalio.toffaha.mobileapp.activity.SearchActivity
import com.valvalio.toffaha.mobileapp.activity.ShoppingBagActivity
import com.valvalio.toffaha.mobileapp.activity.SignupAddAddressActivity
import com.valvalio.toffaha.mobileapp.activity.SuccessActivity
import com.valvalio.toffaha.mobileapp.activity.SuperCategoryListingActivity
import com.valvalio.toffaha.mobileapp.activity.ThankYouActivity
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.util.AppConstants
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The cart, cart discount and promo codes, delivery or pickup slots, checkout and payment, driven from
 * the app's start against the stand-in server. Sara (customer 1) has a 10.000 KD wallet; her Home address is in
 * Sharq (delivery 0.500, minimum order 5.000, all three delivery slots, express delivery for 2.000).
 */
@RunWith(AndroidHostRunner::class)
class CartCheckoutJobsTest {
    /**
     * One rule instance per test. shop.host() starts the app against the rule's server.
     * shop.server.state() is the server data that tests both seed and assert on. shop.call posts
     * an API call directly, which is how carts and held slots are prepared before the app opens.
     */
    @get:Rule val shop = ShopServerRule()

    /**
     * Runs before every test. Without it, tests that expect the slot sheet on the first add, or a
     * plain delivery charge without express, would depend on what an earlier test left in these
     * statics.
     */
    @Before fun freshProcess() {
        // A new process starts with no slot and no express delivery chosen; these statics outlive a test here.
        AppConstants.selectedTimeSlot = null
        BaseActivity.selectedTimeSlotTemp = TimeSlotOrderSlot()
        AppConstants.setExpressDeliverySelect(false)
        AppConstants.setExpressDeliverySelectFromHome(false)
    }

    // ---- the cart ----

    @Test fun addChangeAndRemoveFromListDetailsBagAndOrderTab() {
        // Logged in as customer 1, the cart is changed from the product list, the product details,
        // the shopping bag and the Order tab. Each change is checked on the server's cart as well
        // as on screen.
        val host = shop.host()
        // host.logIn() yields the Dashboard; openProducts walks Fruits & Vegetables, then the
        // category and the sub-category, and returns the list once Red Apples shows.
        val list = openProducts(host, host.logIn(), "Fruits", "Imported Fruits", "Red Apples")
        // The first add asks for a delivery slot; then a size, a quantity and a comment.
        row(list, "Red Apples").findViewById<View>(R.id.linAddtoCart).performClick()
        chooseSlot(host, "Tomorrow", "09:00 AM - 12:00 PM")
        // The row is found again after the sheet closes, so the taps below go to the row that
        // currently shows Red Apples.
        val apples = row(list, "Red Apples")
        tap(apples, "Loose")
        // One tap on plus takes the quantity from 1 to 2, which is the quantity 2 checked on the
        // server below.
        apples.findViewById<View>(R.id.ivAddQnt).performClick()
        apples.findViewById<TextView>(R.id.etComment).text = "not too ripe"
        apples.findViewById<View>(R.id.linAddtoCart).performClick()
        // Waits on the server's cart rather than the screen, because the add counts only once the
        // server holds the line.
        host.runUntil("the apples in the cart") { saraCart().size == 1 }
        // line(0, ...) reads these fields as strings, in this order, from the first line of
        // customer 1's cart. The unit comes from the Loose choice and the comment typed above
        // travels with the line.
        assertEquals(listOf("1003", "5004", "2", "not too ripe"), line(0, "product_id", "product_unit_id", "quantity", "comment"))
        // Three screens sit above the Dashboard after openProducts (categories, sub-categories,
        // products); back finishes each in turn.
        val home = back(host, 3) as DashboardActivity
        // The badge is the count text on the Order tab item. It changes only after the server
        // answers, so it is polled.
        host.runUntil("the cart badge") { badge(home) == "1" }

        // From a product's details (found by search), then the action-bar cart: one more bunch.
        val details = searchAndOpen(host, home, "banan", "Bananas")
        // No slot sheet this time: the slot chosen above is still held, so this add goes straight
        // to the cart as a second line with quantity 1.
        row(details, "Bananas").findViewById<View>(R.id.linAddtoCart).performClick()
        host.runUntil("the bananas in the cart") { saraCart().size == 2 }
        assertEquals(listOf("1002", "5003", "1"), line(1, "product_id", "product_unit_id", "quantity"))
        details.findViewById<View>(R.id.rlCartLayout_ActionBarLayout).performClick()
        // The bag counts as open only once its Sub total label is on screen, not merely when the
        // activity starts.
        val bag = host.runUntil("the shopping bag") { it is ShoppingBagActivity && "Sub total" in host.texts(it) }
        // The bag opens scrolled to its totals, and its lists fill in as the server answers: the person scrolls up
        // to the products until they show.
        host.runUntil("the bag's products") {
            // setSelection(0) is repeated on each poll because rows that arrive later can leave
            // the list scrolled down, and texts sees only shown views.
            bag.findViewById<ListView>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment).setSelection(0)
            "Bananas" in host.texts(it) && "Red Apples" in host.texts(it)
        }
        // Two kilos of apples at 0.900 KD each: 2 x 0.900 = 1.800 KD.
        assertTrue(texts(row(bag, "Red Apples")).contains("1.800 KD"))
        row(bag, "Bananas").findViewById<View>(R.id.ivAddQnt_ProductSaleTypeDetailsLayout).performClick()
        // Two bunches show 0.900 KD, so one bunch is 0.450 KD.
        host.runUntil("two bunches on screen") { "0.900 KD" in texts(row(bag, "Bananas")) }
        assertEquals("2", line(1, "quantity")[0])
        // Subtotal after the bag's change: apples 1.800 + bananas 0.900 = 2.700.
        assertEquals("2.700", bag.findViewById<TextView>(R.id.txt_Footer_SubTotal).text.toString())

        // The Order tab: one kilo of apples less, then the bananas removed.
        val dashboard = back(host, 3) as DashboardActivity
        // Setting selectedItemId switches the Dashboard to the Order tab, as a tap on that item
        // would.
        dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_order
        host.runUntil("the Order tab's cart") { "Red Apples" in host.texts(it) && "Bananas" in host.texts(it) }
        // Minus on the apples takes 2 kilos to 1: 1 x 0.900 = 0.900 KD, and the server line drops
        // to quantity 1.
        row(dashboard, "Red Apples").findViewById<View>(R.id.ivRemoveQnt_ProductSaleTypeDetailsLayout).performClick()
        host.runUntil("one kilo of apples on screen") { "0.900 KD" in texts(row(dashboard, "Red Apples")) }
        assertEquals("1", line(0, "quantity")[0])
        // Edit cart reveals the delete buttons; they stay hidden until then, which is why the wait
        // checks isShown.
        dashboard.findViewById<View>(R.id.tvEditCart).performClick()
        host.runUntil("the remove buttons") { row(dashboard, "Bananas").findViewById<View>(R.id.ivDeleteProduct).isShown }
        row(dashboard, "Bananas").findViewById<View>(R.id.ivDeleteProduct).performClick()
        // Removal asks for confirmation in a dialog; shownDialog takes the top dialog that is
        // still showing.
        host.runUntil("the confirmation") { shownDialog()?.let { "Are you sure you want to remove this?" in texts(it.window!!.decorView) } == true }
        tap(shownDialog()!!.window!!.decorView, "Yes")
        // The badge counts cart lines, not units: it read 1 for two kilos earlier, and it reads 1
        // again with only the apples left.
        host.runUntil("the bananas gone") { "Bananas" !in host.texts(it) && badge(dashboard) == "1" }
        assertEquals(listOf("1003"), saraCart().map { it["product_id"].asString })
        // With the bananas gone, the subtotal is just the one kilo of apples, 0.900.
        assertEquals("0.900", dashboard.findViewById<TextView>(R.id.txt_Checkout_SubTotal).text.toString())
    }

    @Test fun aGuestsCartInTheOrderTab() {
        // A guest: launchToDashboard starts without logging in, so the cart belongs to the device,
        // not to customer 1.
        val host = shop.host()
        val list = openProducts(host, host.launchToDashboard(), "Fruits", "Imported Fruits", "Red Apples")
        // As for a logged-in person, the first add only opens the slot sheet; the apples are added
        // by the second tap, after the slot is chosen.
        row(list, "Red Apples").findViewById<View>(R.id.linAddtoCart).performClick()
        chooseSlot(host, "Tomorrow", "09:00 AM - 12:00 PM")
        row(list, "Red Apples").findViewById<View>(R.id.linAddtoCart).performClick()
        row(list, "Bananas").findViewById<View>(R.id.linAddtoCart).performClick()
        // The guest cart is keyed by AppHost.DEVICE_ID. This list is fetched once and polled below
        // by reference, so the checks rely on the server changing that same list.
        val guestCart = shop.server.state().cart(AppHost.DEVICE_ID)
        host.runUntil("two lines in the guest's cart") { guestCart.size == 2 }
        val dashboard = back(host, 3) as DashboardActivity
        dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_order
        host.runUntil("the guest's cart") { "Red Apples" in host.texts(it) && "Bananas" in host.texts(it) }
        row(dashboard, "Red Apples").findViewById<View>(R.id.ivAddQnt_ProductSaleTypeDetailsLayout).performClick()
        host.runUntil("two kilos of apples on screen") { "1.800 KD" in texts(row(dashboard, "Red Apples")) }
        // The plus on the Order tab takes the apples from 1 to 2 kilos: 2 x 0.900 = 1.800 KD.
        assertEquals("2", guestCart.single { it["product_id"].asString == "1003" }["quantity"].asString)
        dashboard.findViewById<View>(R.id.tvEditCart).performClick()
        host.runUntil("the remove buttons") { row(dashboard, "Bananas").findViewById<View>(R.id.ivDeleteProduct).isShown }
        row(dashboard, "Bananas").findViewById<View>(R.id.ivDeleteProduct).performClick()
        // Here the confirmation is recognised by its second action button rather than by its
        // message text.
        host.runUntil("the confirmation") { shownDialog()?.findViewById<View>(R.id.tvAction2_AlertDialog) != null }
        tap(shownDialog()!!.window!!.decorView, "Yes")
        host.runUntil("the bananas gone") { "Bananas" !in host.texts(it) && badge(dashboard) == "1" }
        assertEquals(listOf("1003"), guestCart.map { it["product_id"].asString })
        // A payment row is chosen; Checkout asks the guest to log in.
        dashboard.findViewById<View>(R.id.linKNETNew).performClick()
        // Choosing KNET shows its tick and hides the cash tick; the unchosen tick is INVISIBLE,
        // not GONE.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(R.id.imgKNETNew, R.id.imgCashNew).map { dashboard.findViewById<View>(it).visibility })
        dashboard.findViewById<View>(R.id.tvConfirm_CheckoutFragment).performClick()
        // A guest cannot place the order: Confirm leads to the login screen instead of payment.
        host.runUntil("the login screen") { it is LoginActivity }
    }

    // ---- cart discount and promo codes ----

    @Test fun cartDiscountAndPromoCodes() {
        inCart("1007", "5010", "3")     // 3 x 10 KG of rice, 25.500 KD: 5% off orders over 20 KD
        // holdSlot books slot 1 for tomorrow on the server before the app starts, so
        // toAddressStep's wait for a held slot can succeed.
        holdSlot("1", tomorrow())
        val host = shop.host()
        // toPaymentStep takes the Order tab through the cart and the Home address to the payment
        // step.
        val dashboard = toPaymentStep(host, host.logIn())
        dashboard.findViewById<TextView>(R.id.edtPromoCode).text = "OLDCODE"
        dashboard.findViewById<View>(R.id.tvApply).performClick()
        // The server refuses OLDCODE as expired. The message comes in a dialog, which is dismissed
        // before the next code is typed.
        host.runUntil("the code refused") { shownDialog()?.let { "This promo code has expired" in texts(it.window!!.decorView) } == true }
        shownDialog()!!.dismiss()
        dashboard.findViewById<TextView>(R.id.edtPromoCode).text = "SAVE1"
        // Apply is tapped again on every poll, because a tap soon after the previous one is
        // ignored. The wait ends when the promo line shows.
        host.runUntil("Apply again (a second tap within 2 s is ignored)", 5000) {
            dashboard.findViewById<View>(R.id.tvApply).performClick()
            dashboard.findViewById<View>(R.id.tvPromoText).isShown
        }
        assertEquals("Promo code applied: you save 1.000 KD", dashboard.findViewById<TextView>(R.id.tvPromoText).text.toString())
        dashboard.findViewById<View>(R.id.linCashNew).performClick()
        dashboard.findViewById<View>(R.id.tvConfirm_CheckoutFragment).performClick()
        // The cart discount is announced at Confirm, not when the code is applied; tvBlock in that
        // dialog carries on and places the order.
        host.runUntil("the cart discount") { shownDialog()?.let { "5% off orders over 20 KD" in texts(it.window!!.decorView) } == true }
        shownDialog()!!.findViewById<View>(R.id.tvBlock).performClick()
        host.runUntil("the thank-you screen") { it is ThankYouActivity }
        // Worked total: 3 x 8.500 = 25.500, and 5% of that is 1.275; 25.500 - 1.275 - 1.000 +
        // 0.500 delivery = 23.725. The order records promo_code_id 2 for SAVE1.
        assertEquals(listOf("2", "1.275", "1.000", "23.725"), order("promo_code_id", "cart_discount", "promo_discount", "total_amount"))
    }

    // ---- delivery or pickup, slots, express delivery ----

    @Test fun theSlotSheetOffersDeliveryOrPickupButNoFullSlot() {
        // Three bookings of kind order on slot 3 for tomorrow, each with a different owner, fill
        // that delivery slot before the app starts.
        repeat(3) { n ->   // three orders fill tomorrow's evening delivery slot
            shop.server.state().bookings.add(JsonObject().apply {
                addProperty("id", "full$n"); addProperty("slot_id", "3"); addProperty("date", tomorrow())
                addProperty("owner", "other$n"); addProperty("kind", "order")
            })
        }
        val host = shop.host()
        val list = openProducts(host, host.logIn(), "Fruits", "Imported Fruits", "Red Apples")
        row(list, "Red Apples").findViewById<View>(R.id.linAddtoCart).performClick()
        // The wait's own result is discarded; the sheet is taken from slotSheet once it lists
        // Tomorrow.
        val sheet = host.runUntil("the slot sheet") { slotSheet()?.let { "Tomorrow" in texts(it.window!!.decorView) } == true }
            .let { slotSheet()!! }
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, (slotSheet() as BottomSheetDialog).behavior.state)   // open, not slid away
        assertTrue(texts(sheet.window!!.decorView).containsAll(listOf("To deliver to", "Pickup Time", "Select Delivery Time")))
        // Only the morning and midday delivery slots are shown; the full evening slot is left out
        // entirely, not shown greyed.
        assertEquals(listOf("09:00 AM - 12:00 PM", "12:00 PM - 03:00 PM"), slotsOn(sheet, "Tomorrow"))
        // Switching to pickup swaps in the pickup slots, and the title becomes Select Pickup Time.
        sheet.findViewById<View>(R.id.linPickUp).performClick()
        host.runUntil("the pickup slots") { "10:00 AM - 01:00 PM" in slotsOn(sheet, "Tomorrow") }
        assertTrue("Select Pickup Time" in texts(sheet.window!!.decorView))
        assertEquals(listOf("10:00 AM - 01:00 PM", "05:00 PM - 10:00 PM"), slotsOn(sheet, "Tomorrow"))
        chooseSlot(host, "Tomorrow", "10:00 AM - 01:00 PM")
        // Choosing a slot holds it on the server at once, as the single booking owned by customer
        // 1.
        val held = shop.server.state().bookings.single { it["owner"].asString == "1" }
        // The hold is of kind pre, unlike the order bookings seeded above, and is for pickup slot
        // 4 on tomorrow's date.
        assertEquals(listOf("4", tomorrow(), "pre", "2"), listOf("slot_id", "date", "kind", "booking_type").map { held[it].asString })

        // Pickup skips the address step; the order is picked up in that slot.
        val apples = row(list, "Red Apples")
        repeat(3) { apples.findViewById<View>(R.id.ivAddQnt).performClick() }   // 4 kilos: pickup orders start at 3.000 KD
        apples.findViewById<View>(R.id.linAddtoCart).performClick()
        host.runUntil("the apples in the cart") { saraCart().isNotEmpty() }
        val dashboard = back(host, 3) as DashboardActivity
        dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_order
        host.runUntil("the Order tab's cart and slot") { "Red Apples" in host.texts(it) && slotKnown(dashboard) }
        // Next goes straight from the cart to the payment step here: with pickup there is no
        // address to choose.
        dashboard.findViewById<View>(R.id.tvNext).performClick()
        host.runUntil("the payment step") { dashboard.findViewById<View>(R.id.linPaymentLayout).isShown }
        // The held slot shows as the day on one line and the time range on the next.
        assertEquals("Tomorrow\n10:00 AM - 01:00 PM", dashboard.findViewById<TextView>(R.id.tvPreBookedSlotDateAndTime).text.toString())
        dashboard.findViewById<View>(R.id.linCashNew).performClick()
        dashboard.findViewById<View>(R.id.tvConfirm_CheckoutFragment).performClick()
        host.runUntil("the thank-you screen") { it is ThankYouActivity }
        // Pickup is recorded as pickup 1 with no delivery charge, so the total is the apples
        // alone: 4 x 0.900 = 3.600.
        assertEquals(listOf("1", "4", tomorrow(), "0.000", "3.600"), order("pickup", "slot_id", "slot_date", "delivery_charges", "total_amount"))
    }

    @Test fun expressDeliveryReleasesTheSlot() {
        inCart("1007", "5010", "1")     // 8.500 KD
        holdSlot("1", tomorrow())
        val host = shop.host()
        val dashboard = toAddressStep(host, host.logIn())
        // Picking the Home address in Sharq is what brings up the express offer on the address
        // step.
        tap(dashboard.window.decorView, "Sharq")
        host.runUntil("the express offer") { dashboard.findViewById<View>(R.id.tvExpressDelivery).isShown }
        assertTrue("Delivered within 90 minutes" in host.texts(dashboard))
        dashboard.findViewById<View>(R.id.tvExpressDelivery).performClick()
        host.runUntil("the express charge") { shownDialog()?.let { "Express Delivery Charges 2.000 KD" in texts(it.window!!.decorView) } == true }
        // Yes accepts the express charge, which replaces the 0.500 delivery: 8.500 + 2.000 =
        // 10.500.
        tap(shownDialog()!!.window!!.decorView, "Yes")
        assertEquals("2.000", dashboard.findViewById<TextView>(R.id.txt_Checkout_DeliveryCharges).text.toString())
        assertEquals("10.500", dashboard.findViewById<TextView>(R.id.txt_Checkout_Total).text.toString())
        dashboard.findViewById<View>(R.id.tvNext).performClick()
        host.runUntil("the payment step") { dashboard.findViewById<View>(R.id.linPaymentLayout).isShown }
        dashboard.findViewById<View>(R.id.linCashNew).performClick()
        dashboard.findViewById<View>(R.id.tvConfirm_CheckoutFragment).performClick()
        host.runUntil("the thank-you screen") { it is ThankYouActivity }
        // An express order carries no slot: slot_id is empty, and the total is the 10.500 shown
        // before.
        assertEquals(listOf("1", "2.000", "", "10.500"), order("express_delivery", "delivery_charges", "slot_id", "total_amount"))
        assertTrue(shop.server.state().bookings.none { it["owner"].asString == "1" })   // the morning slot is free again
    }

    @Test fun theSlotIsCheckedForTheChosenAddresssArea() {
        // The Work address (Salmiya: midday and evening slots only) has its map location.
        shop.server.state().customer("1").getAsJsonArray("addresses")[1].asJsonObject.apply {
            addProperty("is_lat_long", "1"); addProperty("latitude", "29.3339"); addProperty("longitude", "48.0762")
        }
        inCart("1007", "5010", "1")
        holdSlot("1", tomorrow())     // a morning slot
        val host = shop.host()
        val dashboard = toAddressStep(host, host.logIn())
        // Choosing Salmiya checks the held morning slot against that area, and the slot is refused
        // because Salmiya has no morning slot.
        tap(dashboard.window.decorView, "Salmiya")
        // Refused for Salmiya: the hold goes and the sheet asks again, with Salmiya's slots.
        val sheet = host.runUntil("the slot sheet") { slotSheet()?.let { "Tomorrow" in texts(it.window!!.decorView) } == true }
            .let { slotSheet()!! }
        // Salmiya's own slots only: midday and evening.
        assertEquals(listOf("12:00 PM - 03:00 PM", "06:00 PM - 09:00 PM"), slotsOn(sheet, "Tomorrow"))
        // The refused hold is already gone from the server by the time the sheet shows.
        assertTrue(shop.server.state().bookings.none { it["owner"].asString == "1" })
        chooseSlot(host, "Tomorrow", "12:00 PM - 03:00 PM")
        host.runUntil("the Order screen's slot") { "12:00 PM - 03:00 PM" in dashboard.findViewById<TextView>(R.id.tvPreBookedSlotDateAndTime).text }
        // Salmiya is chosen again once the new slot is held; the wait checks its tick,
        // imgIsSelected, before moving on.
        tap(dashboard.window.decorView, "Salmiya")
        host.runUntil("Salmiya chosen") { address(dashboard, "Salmiya").findViewById<View>(R.id.imgIsSelected).isShown }
        dashboard.findViewById<View>(R.id.tvNext).performClick()
        host.runUntil("the payment step") { dashboard.findViewById<View>(R.id.linPaymentLayout).isShown }
        // Salmiya's delivery charge is 1.000, against Sharq's 0.500.
        assertEquals("1.000", dashboard.findViewById<TextView>(R.id.txt_Checkout_DeliveryCharges).text.toString())
        // Edit beside the held slot: the sheet again, and the new choice replaces the held slot.
        dashboard.findViewById<View>(R.id.tvPreBookEdit).performClick()
        chooseSlot(host, "Tomorrow", "06:00 PM - 09:00 PM")
        host.runUntil("the Order screen's new slot") { "06:00 PM - 09:00 PM" in dashboard.findViewById<TextView>(R.id.tvPreBookedSlotDateAndTime).text }
        // Exactly one booking remains for customer 1, the evening slot 3, so choosing again
        // replaced the midday hold rather than adding to it.
        assertEquals(listOf("3"), shop.server.state().bookings.filter { it["owner"].asString == "1" }.map { it["slot_id"].asString })
    }

    // ---- checkout and payment, the Order tab's steps ----

    @Test fun orderTabCashOnDeliveryThanksAndBackHome() {
        inCart("1007", "5010", "1")     // 8.500 KD + 0.500 delivery
        holdSlot("1", tomorrow())
        val host = shop.host()
        val dashboard = toAddressStep(host, host.logIn())
        // The add-address step opens the address screen.
        dashboard.findViewById<View>(R.id.tvAddInforMore).performClick()
        host.runUntil("the add-address screen") { it is SignupAddAddressActivity }
        back(host, 1)
        // Back on the same Dashboard, still at the address step.
        toPaymentFromAddresses(host, dashboard)
        dashboard.findViewById<View>(R.id.linCashNew).performClick()
        dashboard.findViewById<View>(R.id.tvConfirm_CheckoutFragment).performClick()
        val thanks = host.runUntil("the thank-you screen") { it is ThankYouActivity }
        // The thank-you screen shows exactly these two texts, in this order.
        assertEquals(listOf("Your order has been placed", "Back to Home"), host.texts(thanks))
        // Cash is payment method 1 and address 1 is Home. The total is 8.500 + 0.500 = 9.000, with
        // nothing taken from the wallet.
        assertEquals(listOf("1", "1", "9.000", "0.000", "1", tomorrow()),
            order("payment_method_code", "address_id", "total_amount", "wallet_amount", "slot_id", "slot_date"))
        // Placing the order empties customer 1's cart on the server.
        assertTrue(saraCart().isEmpty())
        thanks.findViewById<View>(R.id.btnBackToCheckOut).performClick()
        // Back to Home opens a new Dashboard instead of returning to the old instance.
        host.runUntil("the Dashboard") { it is DashboardActivity && it !== dashboard }
    }

    @Test fun orderTabAnUnverifiedMobileTakesTheSmsCodeOnce() {
        inCart("1007", "5010", "1")
        holdSlot("1", tomorrow())
        // Customer 1's mobile is marked unverified on the server before the app loads the
        // customer, which is what makes Confirm ask to verify the number.
        shop.server.state().customer("1")!!.addProperty("mobile_verified", "0")
        val host = shop.host()
        val dashboard = toPaymentStep(host, host.logIn())
        dashboard.findViewById<View>(R.id.linCashNew).performClick()
        dashboard.findViewById<View>(R.id.tvConfirm_CheckoutFragment).performClick()
        // The dialog shows the number to verify; its second action accepts it and opens the code
        // screen.
        host.runUntil("the number to confirm") { shownDialog()?.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)?.text == "+965 50000001" }
        shownDialog()!!.findViewById<View>(R.id.tvAction2_AlertDialog).performClick()
        val verify = host.runUntil("the code screen") { it is OTPVerificationActivity }
        // The code typed is the last one the server recorded, and entering it completes
        // verification with no separate submit tap.
        verify.findViewById<TextView>(R.id.otpView).text = shop.server.state().otps.last()["otp"].asString
        // The code screen closes with the reload mark set, which the Dashboard honours by opening the login screen.
        host.runUntil("the login screen") { it is LoginActivity && verify.isFinishing }
        // The server now holds the mobile as verified.
        assertEquals("1", shop.server.state().customer("1")!!["mobile_verified"].asString)
        // Closing the login screen returns to the same Dashboard, now on its home tab.
        back(host, 1)
        host.runUntil("the Dashboard's home tab") { it === dashboard && dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId == R.id.navigation_home }
        toPaymentStep(host, dashboard)
        dashboard.findViewById<View>(R.id.linCashNew).performClick()
        dashboard.findViewById<View>(R.id.tvConfirm_CheckoutFragment).performClick()
        host.runUntil("the thank-you screen") { it is ThankYouActivity }
        // Only one code was ever sent: the second Confirm did not ask for the number again.
        assertEquals(1, shop.server.state().otps.size)
    }

    @Test fun orderTabWalletPaysItAll() {
        inCart("1007", "5010", "1")     // 9.000 KD with delivery: the 10.000 wallet pays it all
        holdSlot("1", tomorrow())
        val host = shop.host()
        val dashboard = toPaymentStep(host, host.logIn())
        // The payment step shows the balance as KD 10.000 once the server's answer arrives.
        host.runUntil("the wallet balance") { "KD 10.000" in host.texts(it) }
        assertTrue("Your wallet balance is 0." !in host.texts(dashboard))
        // Add, beside the balance, offers the prepaid cards that top the wallet up.
        dashboard.findViewById<View>(R.id.img_AddWallet).performClick()
        host.runUntil("the prepaid cards") { it is PrepaidCardActivity }
        back(host, 1)
        host.runUntil("the payment step again") { it === dashboard && dashboard.findViewById<View>(R.id.linPaymentLayout).isShown }
        // Choosing the wallet covers the whole 9.000, leaving 0.000 to pay.
        dashboard.findViewById<View>(R.id.linWalletYesNew).performClick()
        assertEquals("0.000", dashboard.findViewById<TextView>(R.id.txt_Checkout_Total).text.toString())
        dashboard.findViewById<View>(R.id.tvConfirm_CheckoutFragment).performClick()
        host.runUntil("the thank-you screen") { it is ThankYouActivity }
        // Wallet payment is method 3, and the amount left for another method is 9.000 - 9.000 =
        // 0.000.
        assertEquals(listOf("3", "9.000", "9.000", "0.000"), order("payment_method_code", "total_amount", "wallet_amount", "remaining_amount"))
        // The wallet keeps 10.000 - 9.000 = 1.000.
        assertEquals("1.000", shop.server.state().customer("1")["wallet_amount"].asString)
    }

    @Test fun orderTabKnetUnpaidThenPaid() {
        inCart("1007", "5010", "1")
        holdSlot("1", tomorrow())
        val host = shop.host()
        val dashboard = toPaymentStep(host, host.logIn())
        dashboard.findViewById<View>(R.id.linKNETNew).performClick()
        dashboard.findViewById<View>(R.id.tvConfirm_CheckoutFragment).performClick()
        // Confirm with KNET opens the payment page, and no order exists yet.
        var page = host.runUntil("the KNET page") { it is KnetPaymentWebviewActivity }
        // Robolectric's WebView shadow records the last URL the app asked the WebView to load.
        val url = shadowOf(page.findViewById<WebView>(R.id.webviewKnet)).lastLoadedUrl
        assertTrue(url, url.startsWith(shop.server.baseUrl() + "payment/knet/buy?customer_id=1&"))
        // The URL carries payment method 2 for KNET, the 9.000 still to pay and the held slot 1.
        assertTrue(url, url.contains("&payment_method=2&") && url.contains("&remaining_amount=9.000&") && url.contains("&order_slot_id=1&"))
        // Unpaid: the error screen, back to checkout; closing the page resets the cart's payment.
        host.loadPage(page.findViewById(R.id.webviewKnet))
        val error = host.runUntil("the payment refused") { it is ErrorActivity }
        // The error screen shows the decline, the NOT CAPTURED result and the way back.
        assertTrue(host.texts(error).containsAll(listOf("Your transaction was declined.", "NOT CAPTURED", "Back to Checkout")))
        error.findViewById<View>(R.id.btnBackToCheckOut).performClick()
        host.runUntil("back at checkout") { it === dashboard }
        // Returning to checkout cancels the payment record that was left open; no order was
        // created from it.
        host.runUntil("the payment left open cancelled") { shop.server.state().payments.single()["status"].asString == "cancelled" }
        assertTrue(shop.server.state().orders.isEmpty())
        // Paid: the success screen, and the order is placed.
        shop.server.markPaid("1")
        // KNET is still the chosen method, so Confirm alone opens the page again.
        dashboard.findViewById<View>(R.id.tvConfirm_CheckoutFragment).performClick()
        page = host.runUntil("the KNET page again") { it is KnetPaymentWebviewActivity }
        host.loadPage(page.findViewById(R.id.webviewKnet))
        val success = host.runUntil("the payment done") { it is SuccessActivity }
        assertTrue(host.texts(success).containsAll(listOf("Your transaction has been completed successfully.", "CAPTURED", "9.000 KD")))
        // The order is placed only now, as method 2 with 9.000 paid by KNET.
        assertEquals(listOf("2", "9.000"), order("payment_method_code", "remaining_amount"))
        assertTrue(saraCart().isEmpty())
    }

    @Test fun orderTabAmexUnpaidThenCardPaid() {
        inCart("1007", "5010", "1")
        holdSlot("1", tomorrow())
        val host = shop.host()
        val dashboard = toPaymentStep(host, host.logIn())
        dashboard.findViewById<View>(R.id.linAmex).performClick()
        dashboard.findViewById<View>(R.id.tvConfirm_CheckoutFragment).performClick()
        // AMEX reuses the KNET page activity and is told apart by the AMEX text on it.
        var page = host.runUntil("the AMEX page") { it is KnetPaymentWebviewActivity && "AMEX" in host.texts(it) }
        var url = shadowOf(page.findViewById<WebView>(R.id.webviewKnet)).lastLoadedUrl
        // AMEX has its own buy path and is method 8.
        assertTrue(url, url.startsWith(shop.server.baseUrl() + "payment/amex/buy?") && url.contains("&payment_method=8&"))
        host.loadPage(page.findViewById(R.id.webviewKnet))
        host.runUntil("the payment refused") { it is ErrorActivity }.findViewById<View>(R.id.btnBackToCheckOut).performClick()
        host.runUntil("back at checkout") { it === dashboard }
        // markPaid is set before switching to the card, so the card page that follows succeeds.
        shop.server.markPaid("1")
        dashboard.findViewById<View>(R.id.linCardNew).performClick()
        dashboard.findViewById<View>(R.id.tvConfirm_CheckoutFragment).performClick()
        page = host.runUntil("the card page") { it is CardPaymentWebviewActivity }
        url = shadowOf(page.findViewById<WebView>(R.id.webviewKnet)).lastLoadedUrl
        // The card has its own buy path and is method 6.
        assertTrue(url, url.startsWith(shop.server.baseUrl() + "payment/card/buy?") && url.contains("&payment_method=6&"))
        host.loadPage(page.findViewById(R.id.webviewKnet))
        host.runUntil("the payment done") { it is SuccessActivity }
        assertEquals(listOf("6", "9.000"), order("payment_method_code", "total_amount"))
    }

    @Test fun orderTabWalletPartThenCard() {
        inCart("1007", "5010", "2")     // 17.500 KD with delivery: the wallet's 10.000 and 7.500 by card
        holdSlot("1", tomorrow())
        val host = shop.host()
        val dashboard = toPaymentStep(host, host.logIn())
        host.runUntil("the wallet balance") { "KD 10.000" in host.texts(it) }
        // The wallet's 10.000 cannot cover 17.500, so a dialog asks how to pay the rest.
        dashboard.findViewById<View>(R.id.linWalletYesNew).performClick()
        host.runUntil("the choice for the rest") { shownDialog()?.findViewById<View>(R.id.txt_CardWallet) != null }
        assertTrue("Your wallet has insufficient balance." in texts(shownDialog()!!.window!!.decorView))
        // Marked paid before the card is chosen, so the page that follows succeeds.
        shop.server.markPaid("1")
        // txt_CardWallet pays the rest by card alongside the wallet.
        shownDialog()!!.findViewById<View>(R.id.txt_CardWallet).performClick()
        val page = host.runUntil("the card page") { it is CardPaymentWebviewActivity }
        val url = shadowOf(page.findViewById<WebView>(R.id.webviewKnet)).lastLoadedUrl
        // The URL splits the amount as method 7: 17.500 for the order, 10.000 from the wallet and
        // 7.500 remaining.
        assertTrue(url, url.contains("&payment_method=7&order_amount=17.500&remaining_amount=7.500&wallet_amount=10.000&"))
        host.loadPage(page.findViewById(R.id.webviewKnet))
        host.runUntil("the payment done") { it is SuccessActivity }
        assertEquals(listOf("7", "17.500", "10.000", "7.500"), order("payment_method_code", "total_amount", "wallet_amount", "remaining_amount"))
        // The whole wallet is spent: 10.000 - 10.000 = 0.000.
        assertEquals("0.000", shop.server.state().customer("1")["wallet_amount"].asString)
    }

    @Test fun minimumOrderAndStopOrderBlockCheckout() {
        inCart("1007", "5009", "1")     // 5 KG of rice, 4.500 KD: below Sharq's 5.000
        holdSlot("1", tomorrow())
        val host = shop.host()
        val dashboard = toPaymentStep(host, host.logIn())
        dashboard.findViewById<View>(R.id.linCashNew).performClick()
        dashboard.findViewById<View>(R.id.tvConfirm_CheckoutFragment).performClick()
        // The minimum-order dialog shows at Confirm, with tvBlock visible to close it.
        host.runUntil("the minimum order") { shownDialog()?.findViewById<View>(R.id.tvBlock)?.isShown == true }
        val minimum = texts(shownDialog()!!.window!!.decorView)
        // One text of the message must carry both the 5.000 KD minimum and the 4.500 cart.
        assertTrue(minimum.toString(), "Minimum Order" in minimum && minimum.any { it.contains("5.000 KD") && it.contains("4.500") })
        shownDialog()!!.findViewById<View>(R.id.tvBlock).performClick()

        // Enough rice now, but the shop has stopped taking orders.
        dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
        // The home tab is recognised by its Fruits & Vegetables category.
        host.runUntil("home") { "Fruits & Vegetables" in host.texts(it) }
        // onCart runs on the Order tab's cart before Next: one more bag makes 2 x 4.500 = 9.000
        // KD, above Sharq's 5.000.
        toPaymentStep(host, dashboard) { row(dashboard, "Basmati Rice").findViewById<View>(R.id.ivAddQnt_ProductSaleTypeDetailsLayout).performClick()
            host.runUntil("two bags") { "9.000 KD" in texts(row(dashboard, "Basmati Rice")) } }
        // The stop flag is set only after the payment step is reached, so the refusal is met at
        // Confirm.
        shop.server.state().businessRule["show_stop_order_message"] = "1"
        dashboard.findViewById<View>(R.id.linCashNew).performClick()
        dashboard.findViewById<View>(R.id.tvConfirm_CheckoutFragment).performClick()
        host.runUntil("the stop-order message") {
            shownDialog()?.let { "We are not taking orders right now. Please try again later." in texts(it.window!!.decorView) } == true
        }
        // Neither refusal placed an order.
        assertTrue(shop.server.state().orders.isEmpty())
    }

    // ---- ShoppingBagActivity -> CheckoutActivity ----

    @Test fun shoppingBagToCheckoutKnetAndCardUnpaidThenCash() {
        inCart("1007", "5010", "3")     // 25.500 KD: 5% off orders over 20 KD
        holdSlot("1", tomorrow())
        val host = shop.host()
        // This bag is reached from the details screen's action-bar cart, not from the Order tab.
        val details = searchAndOpen(host, host.logIn(), "rice", "Basmati Rice")
        details.findViewById<View>(R.id.rlCartLayout_ActionBarLayout).performClick()
        // The bag lists the addresses once the server has answered with the customer's details.
        val bag = host.runUntil("the shopping bag's addresses") { it is ShoppingBagActivity && views(it.window.decorView).any { v -> v is RadioButton && v.isShown } }
        // The first shown radio button is the Home address, which the Sharq address on checkout
        // confirms.
        views(bag.window.decorView).first { it is RadioButton && it.isShown }.performClick()   // Home, listed first
        tap(bag.window.decorView, "Checkout")
        // Checkout is ready once it shows the rice, the 25.500 subtotal, 26.000 with delivery
        // (25.500 + 0.500) and the Sharq address.
        val checkout = host.runUntil("the checkout with its cart, totals and address") {
            it is CheckoutActivity && host.texts(it).containsAll(listOf("Basmati Rice", "KD 25.500", "26.000")) && host.texts(it).any { t -> t.startsWith("Sharq, Block 2") }
        }
        assertTrue("Your wallet balance is 0." !in host.texts(checkout))
        // KNET on this screen; as on the Order tab, the cart discount dialog comes first at
        // Confirm.
        checkout.findViewById<View>(R.id.ll_Checkout_KNet).performClick()
        checkout.findViewById<View>(R.id.tvConfirm_CheckoutFragment).performClick()
        host.runUntil("the cart discount") { shownDialog()?.let { "5% off orders over 20 KD" in texts(it.window!!.decorView) } == true }
        shownDialog()!!.findViewById<View>(R.id.tvBlock).performClick()
        val page = host.runUntil("the KNET page") { it is KnetPaymentWebviewActivity }
        val url = shadowOf(page.findViewById<WebView>(R.id.webviewKnet)).lastLoadedUrl
        // Remaining 26.000 - 1.275 = 24.725, with the 1.275 sent as cart_discount.
        assertTrue(url, url.contains("&payment_method=2&") && url.contains("&remaining_amount=24.725&") && url.contains("&cart_discount=1.275&"))
        host.loadPage(page.findViewById(R.id.webviewKnet))
        host.runUntil("the payment refused") { it is ErrorActivity }.findViewById<View>(R.id.btnBackToCheckOut).performClick()
        host.runUntil("back at checkout") { it === checkout }
        // Each refused payment returns to the same checkout, so the next method is tried without
        // leaving it.
        checkout.findViewById<View>(R.id.ll_Checkout_Card).performClick()
        checkout.findViewById<View>(R.id.tvConfirm_CheckoutFragment).performClick()
        host.runUntil("the cart discount") { shownDialog()?.let { "5% off orders over 20 KD" in texts(it.window!!.decorView) } == true }
        shownDialog()!!.findViewById<View>(R.id.tvBlock).performClick()
        val card = host.runUntil("the card page") { it is CardPaymentWebviewActivity }
        val cardUrl = shadowOf(card.findViewById<WebView>(R.id.webviewKnet)).lastLoadedUrl
        assertTrue(cardUrl, cardUrl.startsWith(shop.server.baseUrl() + "payment/card/buy?customer_id=1&") && cardUrl.contains("&payment_method=6&"))
        host.loadPage(card.findViewById(R.id.webviewKnet))
        host.runUntil("the card payment refused") { it is ErrorActivity }.findViewById<View>(R.id.btnBackToCheckOut).performClick()
        host.runUntil("back at checkout") { it === checkout }
        // Cash last: the discount dialog again, then the order is placed.
        checkout.findViewById<View>(R.id.ll_Checkout_Cash).performClick()
        checkout.findViewById<View>(R.id.tvConfirm_CheckoutFragment).performClick()
        host.runUntil("the cart discount") { shownDialog()?.let { "5% off orders over 20 KD" in texts(it.window!!.decorView) } == true }
        shownDialog()!!.findViewById<View>(R.id.tvBlock).performClick()
        host.runUntil("the thank-you screen") { it is ThankYouActivity }
        // Only the cash attempt placed an order: address 1, with 24.725 left after the 1.275
        // discount.
        assertEquals(listOf("1", "1", "1.275", "24.725"), order("payment_method_code", "address_id", "cart_discount", "total_amount"))
    }

    // ---- the person's steps ----

    /** The Order tab's cart ([onCart] there), then Continue: the addresses. */
    private fun toAddressStep(host: AppHost, dashboard: DashboardActivity, onCart: () -> Unit = {}): DashboardActivity {
        // The Dashboard asks the server for the held slot when it starts; the Order tab needs it.
        host.runUntil("the held slot known") { BaseActivity.isSlotSelected() }
        dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_order
        // The cart step is ready when the list is shown with rows and the held slot's text is
        // filled in; both load from the server after the tab opens.
        host.runUntil("the Order tab's cart and slot") {
            dashboard.findViewById<ViewGroup>(R.id.lvShoppingBagListView_ShoppingBagDetailsFragment)?.let { it.isShown && it.childCount > 0 } == true && slotKnown(dashboard)
        }
        // onCart lets a caller change the cart on this step, before Next.
        onCart()
        dashboard.findViewById<View>(R.id.tvNext).performClick()
        // The address step counts as shown once the Home area, Sharq, is on screen.
        host.runUntil("the addresses") { "Sharq" in host.texts(it) }
        return dashboard
    }

    /** The Home address (Sharq), then Continue: the payment step. */
    private fun toPaymentFromAddresses(host: AppHost, dashboard: DashboardActivity): DashboardActivity {
        // tap reaches the address row through its clickable parent, since the area text itself may
        // not be clickable.
        tap(dashboard.window.decorView, "Sharq")
        // The tick on the row confirms the choice took before Next is pressed.
        host.runUntil("the Home address chosen") { address(dashboard, "Sharq").findViewById<View>(R.id.imgIsSelected).isShown }
        dashboard.findViewById<View>(R.id.tvNext).performClick()
        // linPaymentLayout becoming visible marks the payment step.
        host.runUntil("the payment step") { dashboard.findViewById<View>(R.id.linPaymentLayout).isShown }
        return dashboard
    }

    /**
     * Cart step, then the Home address, then the payment step; onCart is passed through to the
     * cart step.
     */
    private fun toPaymentStep(host: AppHost, dashboard: DashboardActivity, onCart: () -> Unit = {}) =
        toPaymentFromAddresses(host, toAddressStep(host, dashboard, onCart))

    /**
     * Adds a line to customer 1's cart through the API, with ids and quantity as strings. It is
     * called before shop.host(), so the app finds the cart when it loads.
     */
    private fun inCart(product: String, unit: String, quantity: String) =
        shop.call("add_to_cart_v9", "user_id" to "1", "product_id" to product, "product_unit_id" to unit, "quantity" to quantity)

    /**
     * Holds a pre-booked slot for customer 1 on this date through the API.
     */
    private fun holdSlot(slot: String, date: String) =
        shop.call("save_pre_delivery_slot_v4", "user_id" to "1", "order_slot_id" to slot, "slot_delivery_date" to date)

    /**
     * Tomorrow in the Asia/Kuwait zone, as yyyy-MM-dd from LocalDate.toString, which matches the
     * date strings the server stores.
     */
    private fun tomorrow() = LocalDate.now(ZoneId.of("Asia/Kuwait")).plusDays(1).toString()

    /**
     * Customer 1's cart lines as the server holds them, read from state() on each call.
     */
    private fun saraCart() = shop.server.state().cart("1")

    /** These fields of Sara's cart line number [index]. */
    private fun line(index: Int, vararg keys: String) = keys.map { saraCart()[index][it].asString }

    /** These fields of the one order placed. */
    private fun order(vararg keys: String) = shop.server.state().orders.single().let { o -> keys.map { o[it].asString } }

    /**
     * Opens search from the Dashboard's search field, types the fragment and taps the match. It
     * returns the details screen once that screen names the product.
     */
    private fun searchAndOpen(host: AppHost, dashboard: Activity, typed: String, product: String): Activity {
        dashboard.findViewById<View>(R.id.edtSearch).performClick()
        val search = host.runUntil("the search screen") { it is SearchActivity }
        search.findViewById<TextView>(R.id.edtSearch).text = typed
        host.runUntil("the matches of '$typed'") { product in host.texts(it) }
        tap(search.window.decorView, product)
        return host.runUntil("the details of $product") { it is ProductDetailsActivity && product in host.texts(it) }
    }

    /** Home -> "Fruits & Vegetables" -> category -> sub-category: the product list. */
    private fun openProducts(host: AppHost, dashboard: Activity, category: String, sub: String, product: String): Activity {
        // The Dashboard must be on top, with its home categories loaded, before the first tap.
        host.runUntil("the home categories") { it === dashboard && "Fruits & Vegetables" in host.texts(it) }
        tap(dashboard.window.decorView, "Fruits & Vegetables")
        // Each level is waited for by its activity type and by the text to tap next, since the
        // lists fill from server answers.
        val master = host.runUntil("the categories") { it is SuperCategoryListingActivity && category in host.texts(it) }
        tap(master.window.decorView, category)
        // Sub-categories and products both live in ProductActivity; the next wait tells them apart
        // by the product name.
        val subs = host.runUntil("the sub-categories") { it is ProductActivity && sub in host.texts(it) }
        tap(subs.window.decorView, sub)
        return host.runUntil("the products") { it is ProductActivity && product in host.texts(it) }
    }

    /** In the slot sheet: the slot with this label on this day, then Select. */
    private fun chooseSlot(host: AppHost, day: String, label: String) {
        host.runUntil("the slot sheet") { slotSheet()?.let { day in texts(it.window!!.decorView) } == true }
        val sheet = slotSheet()!!
        // The day label (tvSlotName) and that day's ranges share a parent, so the range is tapped
        // within that day's row and the same range on another day is not hit.
        val dayRow = views(sheet.window!!.decorView).first { it.id == R.id.tvSlotName && (it as TextView).text == day }.parent as View
        tap(dayRow, label)
        // tvChoose saves the choice, and the sheet closing marks that the save finished.
        sheet.findViewById<View>(R.id.tvChoose).performClick()
        host.runUntil("the slot saved") { !sheet.isShowing }
    }

    /** The back arrow (or Back) [times] times: the screens close and the one below shows again. */
    private fun back(host: AppHost, times: Int): Activity {
        // Finishing the top activity does the back step. Each round waits until another activity
        // is current, so the next finish never hits the same screen twice.
        repeat(times) {
            val top = host.current
            top.finish()
            host.runUntil("the screen below ${top.javaClass.simpleName}") { it !== top }
        }
        return host.current
    }

    // ---- reading the screen ----

    private fun views(root: View): List<View> {
        // Depth-first, parent before children, with the root itself included.
        val out = mutableListOf<View>()
        fun walk(v: View) { out.add(v); if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(root)
        return out
    }

    /**
     * Keeps only shown TextViews with non-blank text, trimmed; hidden views and rows scrolled out
     * of a list are not seen.
     */
    private fun texts(root: View) = views(root).filter { it is TextView && it.isShown && it.text.isNotBlank() }.map { (it as TextView).text.toString().trim() }

    /** Taps what shows this text (the text itself or the nearest clickable view holding it). */
    private fun tap(root: View, text: String) {
        // Matches exactly after trimming. From each match the walk climbs the parents, the match
        // itself included, to the first clickable view.
        val target = views(root).filter { it is TextView && it.isShown && it.text.toString().trim() == text }
            .firstNotNullOfOrNull { hit -> generateSequence(hit) { it.parent as? View }.firstOrNull { it.isClickable } }
            ?: throw AssertionError("nothing to tap showing '$text' among ${texts(root)}")
        target.performClick()
    }

    /** The list row (a RecyclerView item) showing this text. */
    private fun row(activity: Activity, text: String): View {
        // Unlike tap, this text match is not trimmed.
        val hit = views(activity.window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }
        // The row is the ancestor whose parent is a RecyclerView or a ListView; first throws if
        // the text is not inside a list.
        return generateSequence(hit) { it.parent as? View }.first { it.parent is RecyclerView || it.parent is ListView }
    }

    /** The Order tab has read the held slot (it shows it on the payment step). */
    private fun slotKnown(dashboard: DashboardActivity) =
        dashboard.findViewById<TextView>(R.id.tvPreBookedSlotDateAndTime).text.isNotEmpty()

    /** The Order tab's address showing this area. */
    private fun address(dashboard: DashboardActivity, area: String): View {
        // The first shown view with exactly this area text.
        val hit = views(dashboard.window.decorView).first { it is TextView && it.isShown && it.text.toString() == area }
        // The address row is the nearest ancestor that contains an imgIsSelected tick.
        return generateSequence(hit) { it.parent as? View }.first { it.findViewById<View>(R.id.imgIsSelected) != null }
    }

    /** The slot bottom sheet, while it shows. */
    private fun slotSheet(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.tvChoose) != null }

    /** The slots the sheet offers on this day. */
    private fun slotsOn(sheet: Dialog, day: String): List<String> {
        // If no row for that day is shown, the result is an empty list.
        val dayRow = views(sheet.window!!.decorView).firstOrNull { it.id == R.id.tvSlotName && (it as TextView).text == day } ?: return emptyList()
        // All shown texts in the day's row except the day label itself, that is, the slot ranges
        // in screen order.
        return texts(dayRow.parent as View) - day
    }

    /** The count on the Order tab's badge ("" without one). */
    private fun badge(dashboard: DashboardActivity) =
        (texts(dashboard.findViewById(R.id.navigation_order)) - "My Cart").joinToString()

    /** The dialog on top: the last one shown that is still showing. */
    private fun shownDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
}
