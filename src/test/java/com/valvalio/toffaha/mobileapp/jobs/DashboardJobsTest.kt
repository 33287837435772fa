/*
 * Checks the Dashboard against a shop server whose state each test edits before the app starts.
 * The version record feeds the update popup, the cart feeds the badge, and the app_open_timer
 * settings feed the countdown strip. The bottom navigation's item ids pick the screen for each
 * tab, and the first-run language choice sets the locale. Each test seeds the server first, then
 * launches, then waits on the screen, so any seeding must come before launchToDashboard or launch.
 */
package com.valvalio.toffaha.mobileapp.jobs

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.valvalio.toffaha.mobileapp.AndroidHostRunner
import com.valvalio.toffaha.mobileapp.AppHost
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.ShopServerRule
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.LanguageSelectionActivity
import com.valvalio.toffaha.mobileapp.activity.LoginActivity
import com.valvalio.toffaha.mobileapp.fragment.HomeSuperMasterFragment
import com.valvalio.toffaha.mobileapp.fragment.MoreFragment
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The Dashboard's refresh, language and the bottom navigation's tabs. */
@RunWith(AndroidHostRunner::class)
class DashboardJobsTest {
    @get:Rule val shop = ShopServerRule()

    /**
     * Setting selectedItemId goes through the navigation view's own item listener, as a tap would,
     * so the activity decides what opens.
     */
    private fun DashboardActivity.tab(id: Int) {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = id
    }

    /**
     * The stamp format written into timer_expiry in the server state.
     */
    private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    /**
     * The fragment now in the Dashboard's content frame, which tells which tab's screen is shown.
     */
    private fun DashboardActivity.shown() =
        supportFragmentManager.findFragmentById(R.id.flFragmentViewerLayout_DashboardFragment)

    @Test
    fun refreshShowsCartBadgeAndUpdatePopupOpensTheStore() {
        // One cart line of 3 units is added before launch, yet the badge is awaited as "1": the
        // badge counts lines, not units.
        shop.call("add_to_cart_v9", "user_id" to AppHost.DEVICE_ID, "product_id" to "1001",
            "product_unit_id" to "5001", "quantity" to "3")
        // A latest_version_code the app takes as newer than its own makes it show the update
        // popup.
        shop.server.state().data.getAsJsonObject("version").addProperty("latest_version_code", 108)
        val host = shop.host()
        val dashboard = host.launchToDashboard()
        shop.waitFor("the update popup") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val popup = ShadowDialog.getLatestDialog()
        assertEquals("A new version of the app is available.", popup.findViewById<TextView>(R.id.tvMessage).text.toString())
        shop.waitFor("the cart badge") { host.texts(dashboard).contains("1") }
        // The view with id tvLogout is the popup's action here: tapping it hands a store link to
        // the system and finishes the Dashboard.
        popup.findViewById<View>(R.id.tvLogout).performClick()
        // host.external holds the intents that left the app; the host keeps running until a VIEW
        // intent shows up among them.
        host.runUntil("the store link") { host.external.any { it.action == Intent.ACTION_VIEW } }
        assertEquals("market", host.external.first { it.action == Intent.ACTION_VIEW }.data!!.scheme)
        assertTrue(dashboard.isFinishing)
    }

    @Test
    fun appOpenTimerCountsDownToTheServersExpiryAndHidesWhenItEnds() {
        val timer = shop.server.state().data.getAsJsonObject("app_open_timer")
        // A function, not a value, so each call reads the Asia/Kuwait clock afresh.
        val kuwait = { LocalDateTime.now(ZoneId.of("Asia/Kuwait")) }
        timer.addProperty("show_timer", "1")
        timer.addProperty("timer_expiry", kuwait().plusHours(1).format(STAMP))
        val dashboard = shop.host().launchToDashboard()
        val strip = dashboard.findViewById<View>(R.id.linTimer)
        val left = dashboard.findViewById<TextView>(R.id.tvTimerBundle)
        // An expiry one hour ahead makes the first shown time 00:59:xx, so the text starts with
        // "00:5" once the strip is visible.
        shop.waitFor("the timer strip") { strip.visibility == View.VISIBLE && left.text.startsWith("00:5") }
        val first = left.text.toString()
        // Comparing the strings works because the digits are fixed width: 00:59:58 sorts before
        // 00:59:59, so a smaller string means a later tick.
        shop.waitFor("the countdown") { left.text.toString() < first }
        // The hour passes, on the app's clock and at the server, whose expiry is then behind it: the strip goes,
        // and the server, asked again, says the timer is over, so no countdown starts again.
        timer.addProperty("timer_expiry", kuwait().minusSeconds(1).format(STAMP))
        // Moving the main looper two hours on runs every pending tick at once, past the expiry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2))
        // A null customRunnable shows that the repeating tick stopped, not just that the strip was
        // hidden.
        shop.waitFor("the strip hidden") { strip.visibility == View.GONE && dashboard.customRunnable == null }
    }

    @Test
    fun tabsOpenTheirScreensAndGuestsAreAskedToLogIn() {
        val host = shop.host()
        val dashboard = host.launchToDashboard()
        assertTrue(dashboard.shown() is HomeSuperMasterFragment)
        dashboard.tab(R.id.navigation_order)   // no slot chosen yet: the pickup-or-delivery sheet comes first
        shop.waitFor("the slot sheet") { ShadowDialog.getLatestDialog() is BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing }
        ShadowDialog.getLatestDialog().dismiss()
        dashboard.tab(R.id.navigation_setting)
        // Waits for both the MoreFragment and its drawn Settings text, so the rows exist before
        // the favourite text is checked.
        host.runUntil("More") { dashboard.shown() is MoreFragment && host.texts(dashboard).contains(dashboard.getString(R.string.action_settings)) }
        assertTrue(host.texts(dashboard).contains(dashboard.getString(R.string.favourite)))
        dashboard.tab(R.id.navigation_profile)
        // A guest who picks Profile is sent to the login screen, not the profile.
        host.runUntil("the login screen for Profile") { it is LoginActivity }
    }

    @Test
    fun arabicChosenOnFirstRunShowsArabicTextsAndData() {
        val host = shop.host()
        host.launch()
        // On a first run a plain launch stops at the language screen.
        val language = host.runUntil("the language screen") { it is LanguageSelectionActivity }
        language.findViewById<View>(R.id.llArabic).performClick()
        language.findViewById<View>(R.id.txtConfirm).performClick()
        // The Dashboard counts as Arabic only once Arabic server data is drawn, so both the data
        // and the string resources follow the choice.
        val dashboard = host.runUntil("the Arabic Dashboard") { it is DashboardActivity && host.texts(it).contains("بقالة") }
        assertTrue(host.texts(dashboard).contains(dashboard.getString(R.string.my_cart)))
        // The activity's configuration locale shows that the choice was applied to the resources.
        assertEquals("ar", dashboard.resources.configuration.locales[0].language)
    }
}
