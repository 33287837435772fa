/*
 * Walks the app's start through hosts from ShopServerRule and checks the screens they reach, the
 * local tables and the launcher alias the app switched. Each test edits the business rules in
 * shop.server.state() before launching, because the app reads them at start. A second host on the
 * same state acts as a later launch, so it sees whatever the first run kept.
 */
package com.valvalio.toffaha.mobileapp.jobs

import android.content.ComponentName
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.AndroidHostRunner
import com.valvalio.toffaha.mobileapp.AppFlagIconLauncherAlias
import com.valvalio.toffaha.mobileapp.AppIconLauncherAlias
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.ShopServerRule
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.LanguageSelectionActivity
import com.valvalio.toffaha.mobileapp.activity.ServerMaintananceActivity
import com.valvalio.toffaha.mobileapp.activity.SplashActivity
import com.valvalio.toffaha.mobileapp.database.AreaTable
import com.valvalio.toffaha.mobileapp.database.GovernorateTable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The start: business rules, the local tables, the launcher icon, first and later runs. */
@RunWith(AndroidHostRunner::class)
class StartJobsTest {
    @get:Rule val shop = ShopServerRule()
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Gives DEFAULT while the app has never set the alias, so comparing with ENABLED or DISABLED
     * checks a choice the app made explicitly.
     */
    private fun aliasState(cls: Class<*>) = app.packageManager.getComponentEnabledSetting(ComponentName(app, cls))

    @Test
    fun firstRunChoosesLanguageThenLaterRunsGoStraightToDashboard() {
        val host = shop.host()
        host.launch()
        val language = host.runUntil("the language screen") { it is LanguageSelectionActivity }
        language.findViewById<View>(R.id.llEnglish).performClick()
        language.findViewById<View>(R.id.txtConfirm).performClick()
        // Waiting for "Grocery" as well means the categories have arrived from the server, not
        // just that the Dashboard opened.
        val dashboard = host.runUntil("the Dashboard") { it is DashboardActivity && host.texts(it).contains("Grocery") }
        assertTrue(host.texts(dashboard).contains("Fruits & Vegetables"))
        // governorates and areas were refreshed into the local tables from the server's data
        assertEquals(shop.server.state().data.getAsJsonArray("governorates").size(), GovernorateTable(app).selectData().size)
        assertEquals(shop.server.state().data.getAsJsonArray("areas").size(), AreaTable(app).selectData().size)
        // With the default rules, the plain icon alias is explicitly enabled rather than left at
        // its manifest state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, aliasState(AppIconLauncherAlias::class.java))

        // reached lists only this host's screens, so the assertion below shows that the language
        // screen is skipped.
        val later = shop.host()
        later.launch()
        later.runUntil("the Dashboard on a later run") { it is DashboardActivity }
        assertEquals(listOf("SplashActivity", "DashboardActivity"), later.reached)
    }

    @Test
    fun leavingTheSplashDuringItsWaitGoesOnWhenTheUserReturns() {
        val host = shop.host()
        host.launch()
        // Any screen passes, so this returns at runUntil's first check; the leave and return below
        // then fall inside the splash's wait.
        host.runUntil("the location request answered: the splash's 3-second wait begins") { true }
        host.leaveAndReturn()
        host.runUntil("the language screen") { it is LanguageSelectionActivity }
    }

    @Test
    fun maintenanceScreenReturnsToSplashWhenTheRuleClears() {
        shop.server.state().businessRule.put("show_maintenance_screen", "1")
        val host = shop.host()
        host.launch()
        host.runUntil("the maintenance screen") { it is ServerMaintananceActivity }
        // The rule is cleared before the app comes back, so the return re-reads it and leads back
        // to the splash.
        shop.server.state().businessRule.put("show_maintenance_screen", "0")
        host.leaveAndReturn()
        // The first visit leaves two entries, the splash and the maintenance screen, so a
        // SplashActivity with more than two entries is a new visit.
        host.runUntil("the splash again") { it is SplashActivity && host.reached.size > 2 }
    }

    @Test
    fun closedShopDialogAndAlternativeIcon() {
        // "1" raises the closed-shop dialog; alternative_icon is a JSON boolean, not a string
        // flag.
        shop.server.state().businessRule.put("is_maintainance_show", "1")
        shop.server.state().businessRule.put("alternative_icon", true)
        val host = shop.host()
        host.launch()
        // A dialog is not an activity, so shop.waitFor polls Robolectric's latest dialog instead
        // of host.runUntil.
        shop.waitFor("the closed-shop dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog).text.isNotEmpty())
        dialog.findViewById<View>(R.id.tvAction2_AlertDialog).performClick()   // continue shopping
        host.runUntil("the language screen after continuing") { it is LanguageSelectionActivity }
        shop.server.state().businessRule.put("is_maintainance_show", "0")
        val again = shop.host()
        again.launch()
        // The aliases switch once the rules are applied, so the wait is on the flag alias; the
        // plain alias must then be disabled, which leaves one launcher icon.
        again.runUntil("the rules applied") { aliasState(AppFlagIconLauncherAlias::class.java) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED }
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState(AppIconLauncherAlias::class.java))
    }
}
