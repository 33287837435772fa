/*
 * Tests the screens a logged-in customer reaches from Settings, run against the shop server: the
 * inbox and its unread badge, push notification choices, feedback with a photo, and the about,
 * terms, share and social links. Steps come from ProfileSteps. Results are checked in the server
 * state, in toasts, in drawable resource ids read through Robolectric shadows, and in the intents
 * the host records as leaving the app. pushTags reads OneSignal's pending task queue by reflection
 * to see which tags the app handed over.
 */
package com.valvalio.toffaha.mobileapp.jobs

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.mlsdev.rximagepicker.RxImagePicker
import com.onesignal.OneSignal
import com.valvalio.toffaha.mobileapp.AndroidHostRunner
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.ShopServerRule
import com.valvalio.toffaha.mobileapp.activity.AboutUsActivity
import com.valvalio.toffaha.mobileapp.activity.FeedbackActivity
import com.valvalio.toffaha.mobileapp.activity.MessageDetailActivity
import com.valvalio.toffaha.mobileapp.activity.NotificationActivity
import com.valvalio.toffaha.mobileapp.activity.SettingActivity
import com.valvalio.toffaha.mobileapp.activity.ShoppingBagActivity
import com.valvalio.toffaha.mobileapp.activity.TermsAndConditionActivity
import com.valvalio.toffaha.mobileapp.activity.WalletActivity
import com.valvalio.toffaha.mobileapp.jobs.ProfileSteps.dialog
import com.valvalio.toffaha.mobileapp.jobs.ProfileSteps.openSettings
import com.valvalio.toffaha.mobileapp.jobs.ProfileSteps.placeOrder
import com.valvalio.toffaha.mobileapp.jobs.ProfileSteps.scrollToEnd
import com.valvalio.toffaha.mobileapp.jobs.ProfileSteps.tapText
import com.valvalio.toffaha.mobileapp.jobs.ProfileSteps.views
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The account jobs reached from Settings: messages, notification choices, feedback, about and terms. */
@RunWith(AndroidHostRunner::class)
class ProfileSettingsJobsTest {
    @get:Rule val shop = ShopServerRule()
    /**
     * A getter, so each read sees the rule's current state.
     */
    private val state get() = shop.server.state()

    @Test fun messagesArePagedAndReadingOneLowersTheInboxBadge() {
        repeat(11) { placeOrder(shop) }   // each order leaves a message, besides the welcome one: 12 unread
        // A cart line of 1 unit, added so the test can show later that the inbox badge is not the
        // cart count.
        shop.call("add_to_cart_v9", "user_id" to "1", "product_id" to "1001", "product_unit_id" to "5001", "quantity" to "1")
        val host = shop.host()
        val dashboard = host.logIn()
        val settings = openSettings(host, dashboard)
        // 12 unread: the 11 order messages plus the welcome one.
        host.runUntil("the inbox badge") { badge(settings) == "12" }
        settings.findViewById<View>(R.id.linWallet).performClick()
        val inbox = host.runUntil("the first page of messages") {
            // The first page holds 10 rows, with the newest message on it.
            it is WalletActivity && messages(it).adapter?.count == 10 && host.texts().contains("Order #TF10011 received")
        }
        val list = messages(inbox)
        scrollToEnd(list)
        host.runUntil("the second page") { list.adapter.count == 12 }
        list.setSelection(0)
        // childCount > 0 makes sure rows are laid out before getChildAt(0) is used.
        host.runUntil("the newest message on screen") { list.firstVisiblePosition == 0 && list.childCount > 0 }
        // Position 0 is the newest message.
        list.performItemClick(list.getChildAt(0), 0, 0)
        val detail = host.runUntil("the message") { it is MessageDetailActivity && host.texts().contains("Order #TF10011 received") }
        // The last message in the state is the newest; opening it sets hadread at the server.
        host.runUntil("the message marked read") { state.messages.last().get("hadread").asBoolean }
        val web = views(detail.window.decorView).filterIsInstance<WebView>().first()
        // The body is put in the WebView through loadDataWithBaseURL and read back from its
        // shadow.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("We have received your order"))
        // Kept before deleting so the next wait can check that this object is gone.
        val read = state.messages.last()
        detail.findViewById<View>(R.id.img_MessageDetails_Delete).performClick()
        host.runUntil("the inbox, the message deleted") { it is WalletActivity && read !in state.messages }
        assertEquals("Your message has been deleted", ShadowToast.getTextOfLatestToast())
        host.current.findViewById<View>(R.id.imgClose).performClick()
        // 12 unread less the one read leaves 11.
        host.runUntil("Settings with one message fewer") { it === settings && badge(settings) == "11" }
        // the badge's count is not the cart's: back home, the cart icon opens the one line in the cart
        settings.findViewById<View>(R.id.imgClose).performClick()
        // rlCartLayout_ActionBarLayout is the Dashboard bar's cart icon.
        host.runUntil("the Dashboard") { it === dashboard }.findViewById<View>(R.id.rlCartLayout_ActionBarLayout).performClick()
        host.runUntil("the shopping bag") { it is ShoppingBagActivity }
    }

    @Test fun notificationChoicesGoToThePushTagsAndStayWhenTheScreenReopens() {
        val host = shop.host()
        val settings = openSettings(host, host.logIn())
        settings.findViewById<View>(R.id.linNotification).performClick()
        val screen = host.runUntil("the notification choices") { it is NotificationActivity }
        // The tap flips the offers choice and hands new tags over at once; no server answer is
        // waited for.
        screen.findViewById<View>(R.id.relProductOffer).performClick()
        assertEquals(R.drawable.radio_off, shadowOf((screen.findViewById<ImageView>(R.id.imgProductOffer)).drawable).createdFromResId)
        // The tags carry each choice as 0 or 1, along with the customer id.
        val tags = pushTags().last()
        assertEquals(0, tags.getInt("product_offer"))
        assertEquals(1, tags.getInt("new_product"))
        assertEquals("1", tags.getString("customer_id"))
        screen.findViewById<View>(R.id.imgClose).performClick()
        host.runUntil("Settings") { it === settings }
        settings.findViewById<View>(R.id.linNotification).performClick()
        // A fresh screen instance shows the saved choices are drawn again on reopening.
        val again = host.runUntil("the notification choices again") { it is NotificationActivity && it !== screen }
        assertEquals(R.drawable.radio_off, shadowOf((again.findViewById<ImageView>(R.id.imgProductOffer)).drawable).createdFromResId)
        assertEquals(R.drawable.radio_on, shadowOf((again.findViewById<ImageView>(R.id.imgNewProduct)).drawable).createdFromResId)
        // What's New off while offers are on leaves the notifications on, as offers off does the other way round
        tapText(again, again.getString(R.string.product_offers))
        again.findViewById<View>(R.id.relNewProduct).performClick()
        assertEquals(R.drawable.radio_on, shadowOf((again.findViewById<ImageView>(R.id.imgGeneral)).drawable).createdFromResId)
        assertEquals(listOf(1, 0), pushTags().last().let { listOf(it.getInt("product_offer"), it.getInt("new_product")) })
        // General off turns the prepaid cards' choice off too, on screen and in what is kept
        again.findViewById<View>(R.id.relGeneral).performClick()
        assertEquals(R.drawable.radio_off, shadowOf((again.findViewById<ImageView>(R.id.imgPrepaidCard)).drawable).createdFromResId)
        // The preference's default is true, so false shows the off state was stored.
        assertFalse(SharedPreferenceUtil.getPreference(again, SharedPreferenceUtil.prepaid_card_noti, true))
    }

    @Test fun feedbackWithAPhotoReachesTheServer() {
        val host = shop.host()
        val settings = openSettings(host, host.logIn())
        settings.findViewById<View>(R.id.linFeedBack).performClick()
        val feedback = host.runUntil("the feedback form") { it is FeedbackActivity }
        RxImagePicker.nextImage(photo())
        feedback.findViewById<View>(R.id.img_Feedback_AddImage).performClick()
        // The choice list sits in the dialog's window, not the activity's.
        val choice = views(dialog()!!.window!!.decorView).filterIsInstance<ListView>().first()
        choice.performItemClick(choice.adapter.getView(1, null, choice), 1, 1)   // the camera
        host.runUntil("the photo on the form") { it.findViewById<View>(R.id.gv_Feedback_Image).isShown }
        feedback.findViewById<EditText>(R.id.edtName).setText("Sara")
        // The field with id edtEmail takes the second half of the name. The server joins both into
        // the sent name and takes the email from the account.
        feedback.findViewById<EditText>(R.id.edtEmail).setText("Ahmad")
        feedback.findViewById<EditText>(R.id.edtMobile).setText("50000001")
        feedback.findViewById<EditText>(R.id.edtSuggestion).setText("Please stock Sukkari dates")
        feedback.findViewById<View>(R.id.tvSend).performClick()
        host.runUntil("the server's thanks") { ShadowToast.getTextOfLatestToast() == "Thank you, we have received your message" }
        val sent = state.feedback.single()
        assertEquals("Sara Ahmad", sent.get("name").asString)
        assertEquals("50000001", sent.get("phone").asString)
        assertEquals("sara@example.com", sent.get("email").asString)
        assertEquals("Please stock Sukkari dates", sent.get("message").asString)
        // Only the presence of "image" in the images value is checked.
        assertTrue(sent.get("images").asString.contains("image"))
        // A successful send clears the suggestion field.
        assertEquals("", feedback.findViewById<EditText>(R.id.edtSuggestion).text.toString())
    }

    @Test fun feedbackWithAnEmptyOrBadFieldIsRefusedBeforeAnyCall() {
        val host = shop.host()
        val settings = openSettings(host, host.logIn())
        settings.findViewById<View>(R.id.linFeedBack).performClick()
        val feedback = host.runUntil("the feedback form") { it is FeedbackActivity }
        feedback.findViewById<EditText>(R.id.edtSuggestion).setText("Hello")
        feedback.findViewById<View>(R.id.tvSend).performClick()
        // The first missing field is reported even though the suggestion is filled, so the checks
        // run in field order.
        assertEquals(feedback.getString(R.string.enter_firstName), ShadowToast.getTextOfLatestToast())
        feedback.findViewById<EditText>(R.id.edtName).setText("Sara")
        feedback.findViewById<EditText>(R.id.edtEmail).setText("Ahmad")
        // A 4-digit mobile is refused as invalid.
        feedback.findViewById<EditText>(R.id.edtMobile).setText("5000")
        feedback.findViewById<View>(R.id.tvSend).performClick()
        assertEquals(feedback.getString(R.string.plz_valid_mobile), ShadowToast.getTextOfLatestToast())
        // An always-true wait just lets pending work run, so a call made despite the refusals
        // would have reached the server by now.
        shop.waitFor("a moment") { true }
        assertTrue(state.feedback.isEmpty())
    }

    @Test fun aboutTermsShareAndSocialLinks() {
        val host = shop.host()
        // launchToDashboard without logIn: these screens are reached as a guest.
        val settings = openSettings(host, host.launchToDashboard())
        settings.findViewById<View>(R.id.linAboutUs).performClick()
        val about = host.runUntil("about us") {
            it is AboutUsActivity && host.texts().containsAll(listOf("Toffaha delivers fresh fruit, vegetables and groceries across Kuwait.",
                "care@toffaha.example", "Block 2, Street 10, Sharq, Kuwait City", "Contact Number", "WhatsApp"))
        }
        tapText(about, "Contact Number")
        tapText(about, "WhatsApp")
        // Re-filters on each call, so the wait sees new intents as they arrive.
        val handedOn = { host.external.filter { it.action == Intent.ACTION_DIAL || it.action == Intent.ACTION_VIEW } }
        host.runUntil("the dialer and WhatsApp") { handedOn().size == 2 }
        // Compared as a set, since the two intents may leave in either order.
        assertEquals(setOf("tel:+9651800000", "https://wa.me/96550000000"), handedOn().map { it.dataString }.toSet())
        // Clearing makes the later count of 2 cover only the share sheet and the browser.
        host.external.clear()
        about.findViewById<View>(R.id.imgClose).performClick()
        host.runUntil("Settings") { it === settings }.findViewById<View>(R.id.linTandC).performClick()
        val terms = host.runUntil("the terms") { it is TermsAndConditionActivity && host.texts().any { t -> t.startsWith("Orders are delivered in the slot you choose.") } }
        terms.findViewById<View>(R.id.imgClose).performClick()
        host.runUntil("Settings") { it === settings }.findViewById<View>(R.id.linTellaFriend).performClick()
        settings.findViewById<View>(R.id.imgInstagram).performClick()
        // Permission requests also land in external, so they are left out of the count.
        val outside = { host.external.filter { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS } }
        host.runUntil("the share sheet and the browser") { outside().size == 2 }
        val share = outside().single { it.action == Intent.ACTION_CHOOSER }
        val browser = outside().single { it.action == Intent.ACTION_VIEW }
        // The chooser wraps the real share intent in EXTRA_INTENT, and its EXTRA_TEXT holds the
        // invitation.
        val text = (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("To download Toffaha application"))
        assertEquals("https://www.instagram.com/samplestore/", browser.dataString)
    }

    /**
     * The tags the app handed to the push service, oldest first. OneSignal keeps calls made before its remote
     * parameters arrive (they can't here: no network) in its pending queue, each task holding its tags.
     */
    private fun pushTags(): List<JSONObject> {
        // Searches the class, then each superclass, because declaredFields covers one class only.
        // Returns null if no class declares the name.
        fun field(o: Any, name: String): Any? {
            var c: Class<*>? = o.javaClass
            while (c != null) {
                c.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(o) }
                c = c.superclass
            }
            return null
        }
        // The field is static, so get(null) reads it; !! fails if OneSignal has not set it.
        val controller = OneSignal::class.java.getDeclaredField("taskRemoteController").apply { isAccessible = true }.get(null)!!
        // Keeps only tag objects carrying product_offer, dropping other pending calls.
        return (field(controller, "taskQueueWaitingForInit") as Collection<*>).mapNotNull { pending ->
            val task = field(pending!!, "innerTask") ?: pending
            // The tags are the first JSONObject among the task's own declared fields.
            task.javaClass.declaredFields.map { it.isAccessible = true; it.get(task) }.filterIsInstance<JSONObject>().firstOrNull()
        }.filter { it.has("product_offer") }
    }

    /**
     * Null while the badge is hidden, so an empty inbox never reads as a count.
     */
    private fun badge(settings: SettingActivity): String? =
        settings.findViewById<TextView>(R.id.tvInboxQnt).takeIf { it.isShown }?.text?.toString()

    private fun messages(activity: android.app.Activity) = activity.findViewById<ListView>(R.id.lst_Notification_NotificationList)

    /** A photo the camera stand-in hands over. */
    private fun photo(): Uri {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
        // A 40 by 30 bitmap written as PNG at quality 100 into the cache directory; Uri.fromFile
        // then gives its file URI.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }
}
