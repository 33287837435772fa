/*
 * Places the home-screen widget in Robolectric as a launcher would, checks what its rows show as
 * the server's products change, and opens the screens that widget taps and OneSignal push taps
 * lead to. HostedAppWidgetManager, installed through @Config, applies partial updates to the
 * hosted view, reloads HostedRows when told its data changed, and counts full updates. placeWidget
 * binds an id, sends the update broadcast and waits for the list. It then swaps Robolectric's
 * adapter for HostedRows, which calls the widget's factory through its binder on one background
 * thread. The tests edit shop.server.state() and wait on texts and counts with shop.waitFor rather
 * than asserting at once.
 */
package com.valvalio.toffaha.mobileapp.jobs

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterViewFlipper
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.RemoteViews
import android.widget.RemoteViewsAdapter
import android.widget.RemoteViewsService
import android.widget.TextView
import com.android.internal.widget.IRemoteViewsFactory
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.onesignal.IntentGeneratorForAttachingToNotifications
import com.valvalio.toffaha.mobileapp.AndroidHostRunner
import com.valvalio.toffaha.mobileapp.AppHost
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.ShopServerRule
import com.valvalio.toffaha.mobileapp.activity.AppWidget.PrepaidAppWidget
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.LoginActivity
import com.valvalio.toffaha.mobileapp.activity.MessageDetailActivity
import com.valvalio.toffaha.mobileapp.activity.ProductActivity
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import kotlin.random.Random
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager

/** The home-screen widget (offers, else prepaid cards); a tapped push opens the screen it names. */
@RunWith(AndroidHostRunner::class)
@Config(shadows = [WidgetPushJobsTest.HostedAppWidgetManager::class])
class WidgetPushJobsTest {
    @get:Rule val shop = ShopServerRule()
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Android hands a partial update to the launcher, which applies it to the widget's view (Robolectric applies only
     * full ones), and has the launcher reload a list whose data the app says changed.
     */
    @Implements(AppWidgetManager::class)
    class HostedAppWidgetManager : ShadowAppWidgetManager() {
        @Implementation
        protected fun partiallyUpdateAppWidget(appWidgetId: Int, views: RemoteViews) {
            // Only the actions in views are applied, onto the view the shadow already holds, so
            // what earlier full updates set stays.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId))
        }

        @Implementation
        protected fun notifyAppWidgetViewDataChanged(appWidgetIds: IntArray, viewId: Int) {
            // Only flippers already switched to HostedRows are reloaded; a missing view or
            // flipper, or Robolectric's own adapter, gives null and nothing happens.
            appWidgetIds.forEach { (getViewFor(it)?.findViewById<AdapterViewFlipper>(viewId)?.adapter as? HostedRows)?.reload() }
        }

        @Implementation
        override fun updateAppWidget(appWidgetId: Int, views: RemoteViews) {
            // The count sits in the companion object and is never reset, so tests compare it with
            // a value read beforehand.
            updates++
            super.updateAppWidget(appWidgetId, views)
        }

        companion object { var updates = 0 }
    }

    /**
     * The launcher's rows: it gets them through the service's binder on a binder thread (which marks them collection
     * items, so their fill-in taps work), and has the factory reload its data when told it changed.
     */
    class HostedRows(private val factory: IRemoteViewsFactory) : BaseAdapter() {
        private val binderThread = Executors.newSingleThreadExecutor()
        /**
         * onDataSetChanged runs first and get() waits for it, so notifyDataSetChanged makes the
         * flipper read the new count and rows rather than the old ones.
         */
        fun reload() { binderThread.submit { factory.onDataSetChanged() }.get(); notifyDataSetChanged() }
        /**
         * The count is read on the calling thread; only onDataSetChanged and getViewAt go through
         * binderThread.
         */
        override fun getCount() = factory.count
        override fun getItem(position: Int) = position
        override fun getItemId(position: Int) = factory.getItemId(position)
        /**
         * convertView is never reused: each call fetches the row's RemoteViews on binderThread,
         * blocks until it arrives, and inflates it into parent.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            binderThread.submit(Callable { factory.getViewAt(position) }).get().apply(parent.context, parent)
    }

    @Test
    fun widgetShowsTheServersOffersStepsThroughThemAndOpensTheTappedOne() {
        val host = shop.host()
        // added while the app isn't running: no screen in its process (the app's statics outlive a test here)
        BaseActivity.mActivity = null
        val flipper = placeWidget(23)
        assertEquals(4, flipper.adapter.count) // the seed's four discounted products
        assertTrue(rowTexts(flipper).toString(), rowTexts(flipper).contains("Dates Khalas"))
        // The arrows change the shown offer through the widget, so the test waits for the new
        // row's text.
        flipper.rootView.findViewById<View>(R.id.imgNext).performClick()
        shop.waitFor("the next offer") { rowTexts(flipper).contains("Bananas") }
        flipper.rootView.findViewById<View>(R.id.imgPrev).performClick()
        shop.waitFor("the previous offer") { rowTexts(flipper).contains("Dates Khalas") }

        // The Bananas offer ends. Each update first has the launcher reload the rows, then fetches the offers, so
        // the change shows from the update after the one that fetched it.
        val bananas = shop.server.state().data.getAsJsonArray("products").map { it.asJsonObject }.first { it.get("name").asString == "Bananas" }
        // With discount_apply "0" and every previous_price equal to its price, the product is no
        // longer an offer; the server's state is edited in place.
        bananas.addProperty("discount_apply", "0")
        bananas.getAsJsonArray("sale_types").forEach { it.asJsonObject.add("previous_price", it.asJsonObject.get("price")) }
        val updates = HostedAppWidgetManager.updates
        update(23)
        // The count rising shows that the first update reached updateAppWidget, and only then is
        // the second one sent.
        shop.waitFor("the widget's update") { HostedAppWidgetManager.updates > updates }
        update(23)
        shop.waitFor("the three offers left") { flipper.adapter.count == 3 }
        flipper.rootView.findViewById<View>(R.id.imgNext).performClick()
        // Bananas came after Dates Khalas, so with it gone the next offer is Basmati Rice.
        shop.waitFor("the offer after Dates Khalas") { rowTexts(flipper).contains("Basmati Rice") }
        flipper.rootView.findViewById<View>(R.id.imgPrev).performClick()
        shop.waitFor("the first offer") { rowTexts(flipper).contains("Dates Khalas") }

        flipper.currentView.findViewById<View>(R.id.imgOfferWidget).performClick()
        host.runUntil("the offer's category") { it is ProductActivity && host.texts(it).contains("Dates Khalas") }
        // The first text on the current screen is the category name.
        assertEquals("Local Fruits", host.texts().first())
        // The tap opens the Dashboard beneath the product screen, with no splash.
        assertEquals(listOf("DashboardActivity", "ProductActivity"), host.reached)
    }

    @Test
    fun withNoOffersTheWidgetShowsThePrepaidCardsAndATapOpensThatCard() {
        val host = shop.host()
        // Unlike the offers test, the app is already running at the Dashboard when the widget is
        // placed.
        host.launchToDashboard()
        // Ending every discount leaves no offers, so the widget shows the three prepaid cards
        // instead.
        for (p in shop.server.state().data.getAsJsonArray("products").map { it.asJsonObject }) {
            p.addProperty("discount_apply", "0")
            p.getAsJsonArray("sale_types").forEach { it.asJsonObject.add("previous_price", it.asJsonObject.get("price")) }
        }
        val flipper = placeWidget(24)
        assertEquals(3, flipper.adapter.count)
        flipper.rootView.findViewById<View>(R.id.imgNext).performClick()
        shop.waitFor("the next card") { rowTexts(flipper).contains("Gold card") }

        // The prepaid row's image has its own id, imgOffer, not imgOfferWidget.
        flipper.currentView.findViewById<View>(R.id.imgOffer).performClick()
        // the Gold card is opened on the prepaid screen: a guest is asked to log in to buy it
        host.runUntil("the card's purchase") { it is LoginActivity }
        // takeLast(3) skips launchToDashboard's screens and checks only the ones the tap opened.
        assertEquals(listOf("DashboardActivity", "PrepaidCardActivity", "LoginActivity"), host.reached.takeLast(3))
    }

    @Test
    fun aPushForTheCustomersMessageOpensItAndMarksItRead() {
        val host = shop.host()
        logIn(host, host.launchToDashboard())
        val message = shop.server.state().messages.first { it.get("customer_id").asString == "1" }
        val id = message.get("id").asString

        // a message for another customer opens only the Dashboard
        val before = host.reached.size
        pushOpened("""{"screen":"5","message_id":"$id","customer_id":"2"}""")
        // Two new entries are needed, OneSignal's opened activity and then the Dashboard: with
        // before = n, size n + 2 passes the check size > n + 1.
        host.runUntil("the Dashboard for another customer's message") { it is DashboardActivity && host.reached.size > before + 1 }
        assertEquals(listOf("NotificationOpenedReceiver", "DashboardActivity"), host.reached.drop(before))

        pushOpened("""{"screen":"5","message_id":"$id","customer_id":"1"}""")
        host.runUntil("the message") { it is MessageDetailActivity && host.texts(it).contains("Welcome to Toffaha") }
        // hadread is read on the server's own message object, so this waits until the app has told
        // the server.
        shop.waitFor("the message marked read") { message.get("hadread").asBoolean }
    }

    /** The launcher adds the widget: binds an id to the provider and sends it the update broadcast, then shows its rows. */
    private fun placeWidget(id: Int): AdapterViewFlipper {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        widgets.bindAppWidgetId(id, ComponentName(app, PrepaidAppWidget::class.java))
        update(id)
        // The broadcast is handled later, so this waits until the view exists and its flipper has
        // an adapter.
        shop.waitFor("the widget's list") { widgets.getViewFor(id)?.findViewById<AdapterViewFlipper>(R.id.list_view)?.adapter != null }
        val flipper = widgets.getViewFor(id).findViewById<AdapterViewFlipper>(R.id.list_view)
        // Robolectric's RemoteViewsAdapter calls the factory directly on the main thread: the launcher's rows instead.
        val intent = (flipper.adapter as RemoteViewsAdapter).remoteViewsServiceIntent
        // The adapter's intent names the RemoteViewsService; Robolectric builds and creates it,
        // and onBind gives the factory's binder.
        val service = Robolectric.buildService(Class.forName(intent.component!!.className).asSubclass(RemoteViewsService::class.java), intent)
            .create().get()
        // reload runs before flipper is returned, so the row count is ready for the caller's first
        // assertion.
        flipper.adapter = HostedRows(IRemoteViewsFactory.Stub.asInterface(service.onBind(intent))).apply { reload() }
        return flipper
    }

    /** Android's update of the widget (when it is added, then periodically): the update broadcast to its provider. */
    private fun update(id: Int) = app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        .setComponent(ComponentName(app, PrepaidAppWidget::class.java)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))

    /**
     * Collects, depth first, the non-blank texts of the flipper's current row; with no current row
     * it returns an empty list.
     */
    private fun rowTexts(flipper: AdapterViewFlipper): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        flipper.currentView?.let { walk(it) }
        return out
    }

    /**
     * The person taps the notification OneSignal shows for a push: its intent, which OneSignal makes for the push's
     * payload, starts OneSignal's opened activity (Android resolves it in the manifest), which calls the app's handler.
     */
    private fun pushOpened(additionalData: String) {
        // Robolectric then refuses to start an activity that no manifest entry resolves, so
        // OneSignal's opened activity must be declared.
        shadowOf(app).checkActivities(true)
        // custom is nested as a JSON string: i is a fresh UUID on every call, and a carries the
        // test's additional data.
        val payload = JSONObject().put("alert", "Toffaha").put("custom", JSONObject().put("i", UUID.randomUUID().toString()).put("a", JSONObject(additionalData)).toString())
        val tap = IntentGeneratorForAttachingToNotifications(app)
        // Random request codes set this call's PendingIntents apart from earlier ones; the result
        // is forced non-null, then sent as the tap.
        tap.getNewActionPendingIntent(Random.nextInt(), tap.getNewBaseIntent(Random.nextInt()).putExtra("onesignalData", payload.toString()))!!.send()
    }

    private fun logIn(host: AppHost, dashboard: DashboardActivity) {
        // A guest who picks the profile tab is led to the login screen.
        dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_profile
        val login = host.runUntil("the login screen") { it is LoginActivity }
        login.findViewById<EditText>(R.id.etUserEmail_UserLoginFragment).setText("sara@example.com")
        login.findViewById<EditText>(R.id.etPassword_UserLoginFragment).setText("secret123")
        login.findViewById<View>(R.id.tvSigninDone_UserLoginFragment).performClick()
        // it !== dashboard waits for a new Dashboard, not for the one already shown.
        host.runUntil("the Dashboard after login") { it is DashboardActivity && it !== dashboard }
    }
}
