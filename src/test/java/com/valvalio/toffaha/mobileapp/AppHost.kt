/*
 * Drives the app's activities under Robolectric for one test, one AppHost per test, created by
 * ShopServerRule.host() and closed when that test ends. Tests enter through launch,
 * launchToDashboard or logIn, then call runUntil with a condition. Each round of runUntil runs the
 * main looper through ShopServerRule.waitFor, picks up one activity start that Robolectric
 * recorded and builds it on the stack, passes a result back to the activity that asked for it,
 * answers a permission request, and pops activities that are finishing. The stack, the reached
 * names and the external intents are shared by all these steps. The constructor's setup must come
 * before launch, and close() must come last.
 */
package com.valvalio.toffaha.mobileapp

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import java.lang.reflect.InvocationTargetException
import java.net.URL
import java.util.Collections
import java.util.IdentityHashMap
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.LoginActivity
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Android's part under Robolectric: starts the app from its launcher entry, and starts each activity the
 * app asks for (Robolectric only records startActivity), finishing the ones that finish themselves.
 */
class AppHost(private val server: ShopServerRule) {
    /**
     * The Robolectric application, shared by every activity the host starts; its content resolver
     * and package manager are used below.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Simple class names of every activity started, in order and with repeats, such as
     * "SplashActivity -> DashboardActivity"; runUntil puts them in its timeout message.
     */
    val reached = mutableListOf<String>()
    /** Intents for other apps (browser, store, dialer, share): Android would hand them to those apps. */
    val external = mutableListOf<Intent>()
    /**
     * The back stack: the last element is the activity on screen. Lower ones are paused and
     * stopped but stay alive until they finish.
     */
    private val stack = mutableListOf<ActivityController<out Activity>>()
    /**
     * Permission requests already answered, compared by identity, so the same request object is
     * granted only once even though it stays the last one requested.
     */
    private val answered = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
    /** Activities started for a result, with the activity that asked: it gets the result when they finish. */
    private val askers = IdentityHashMap<Activity, Activity>()
    /**
     * Throws NoSuchElementException while nothing has been started or after close().
     */
    val current: Activity get() = stack.last().get()

    /**
     * Runs on every construction, so each host creates the manifest's providers again; a null
     * providers array creates none.
     */
    init {
        // A device has an ANDROID_ID, which the app sends as its device id; Robolectric leaves it unset.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        // Android creates the manifest's content providers when the process starts (the Facebook SDK, WorkManager
        // and Picasso initialise themselves there); Robolectric creates none by itself.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            // Each provider is created by its class name from the manifest and registered under
            // its authority; a class that is not a ContentProvider throws here.
            Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
        }
    }

    /** Resolves the MAIN/LAUNCHER intent from the manifest, as a launcher does, and starts its target. */
    fun launch(): Activity {
        // setPackage limits the lookup to this app's own activities.
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first() throws when the manifest has no launcher activity. For an activity-alias,
        // targetActivity names the real class, which is the one started.
        val info = app.packageManager.queryIntentActivities(main, 0).first().activityInfo
        // The intent keeps its launcher category, so when the stack is not empty start() returns
        // the top activity and starts nothing.
        start(main.setClassName(info.packageName, info.targetActivity ?: info.name))
        return current
    }

    /** A later run (the language already chosen): launcher -> Splash -> Dashboard with its home categories. */
    fun launchToDashboard(): DashboardActivity {
        // With this flag false the app skips the first-run language screen that LauncherHost
        // handles.
        SharedPreferenceUtil.setPreference(app, SharedPreferenceUtil.isFirstTimeLanguageSelection, false)
        launch()
        return runUntil("the Dashboard with its home categories") {
            // More than eight visible texts is the sign that the categories have arrived; the
            // Dashboard shows fewer while it is still loading.
            it is DashboardActivity && texts(it).size > 8
        } as DashboardActivity
    }

    /**
     * A guest logs in as a person does: Profile on the Dashboard's bottom bar opens the login screen, where they
     * type their email (or mobile) and password and tap login. Returns the Dashboard the app then shows, logged in,
     * once its home categories have come from the server.
     */
    fun logIn(email: String = "sara@example.com", password: String = "secret123"): DashboardActivity {
        // Reuses a Dashboard already on top; anything else on top, or an empty stack, goes through
        // launchToDashboard.
        val dashboard = stack.lastOrNull()?.get() as? DashboardActivity ?: launchToDashboard()
        // Setting the selected item runs the bar's listener, as a tap on Profile does.
        dashboard.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_profile
        val login = runUntil("the login screen") { it is LoginActivity }
        login.findViewById<EditText>(R.id.etUserEmail_UserLoginFragment).setText(email)
        login.findViewById<EditText>(R.id.etPassword_UserLoginFragment).setText(password)
        login.findViewById<View>(R.id.tvSigninDone_UserLoginFragment).performClick()
        return runUntil("the Dashboard with its home categories, logged in as $email") {
            // The app opens a new Dashboard after logging in, so the old instance never satisfies
            // this, even once the login flag is set.
            it is DashboardActivity && it !== dashboard && BaseActivity.isLogined() && texts(it).size > 8
        } as DashboardActivity
    }

    /**
     * Pauses and stops the old top without destroying it, then creates, starts and resumes the new
     * activity with setup(), pushes it and records its name. Only explicit intents belong here.
     */
    fun start(intent: Intent): Activity {
        // The launcher's intent (OneSignal's too, when a push is tapped) only brings an open task to the front, as on Android.
        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && stack.isNotEmpty()) return current
        // The intent must name a component: runUntil passes only such intents and sends the others
        // to external.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack.lastOrNull()?.pause()?.stop()
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.add(controller)
        reached.add(cls.simpleName)
        return controller.get()
    }

    /** Runs the app until [done] holds for the activity on top, starting what it starts. */
    fun runUntil(what: String, timeoutMs: Long = 15000, done: (Activity) -> Boolean): Activity {
        // Each round advances the main looper by 50 ms before this block runs. The failure message
        // is built only on timeout, with the path taken and the texts on screen.
        server.waitFor({ "$what; reached ${reached.joinToString(" -> ")}; on screen ${texts()}" }, timeoutMs) {
            // Reads one recorded start at a time, first from the application and then from each
            // activity from the top down; reading it removes it, so the next round finds the next
            // one.
            val next = shadowOf(app).nextStartedActivity
                ?: stack.asReversed().firstNotNullOfOrNull { shadowOf(it.get()).nextStartedActivity }
            if (next != null && next.component != null) {
                // The asker is the top activity before the new one is pushed; a peek leaves its
                // for-result record in place.
                val asker = stack.lastOrNull()?.get()
                val forResult = asker?.let { shadowOf(it).peekNextStartedActivityForResult() }
                start(next)
                // The new activity is mapped to its asker only when that record is this very
                // intent and has a request code of 0 or more; plain startActivity records -1.
                if (asker != null && forResult != null && forResult.intent === next && forResult.requestCode >= 0) askers[current] = asker
            } else if (next != null) external.add(next)
            // Answers a permission request from the current top, including one just started.
            answerPermissionRequest(current)
            // Pops from the top while the top is finishing, but never removes the last activity: a
            // bottom activity that finishes stays current.
            while (stack.size > 1 && stack.last().get().isFinishing) {
                // A popped activity is fully torn down. The askers entry for it is looked up by
                // identity right after.
                val done = stack.removeAt(stack.size - 1).pause().stop().destroy().get()
                val back = stack.last()
                // If the activity below is finishing as well, it is not brought back, and the next
                // pass of this loop pops it.
                if (!back.get().isFinishing) {   // the activity below comes back (restart() starts it), with the result it asked for
                    back.restart()
                    // The result is delivered between restart and resume, the point where Android
                    // calls onActivityResult, with the code and data the finished activity set.
                    askers.remove(done)?.let { shadowOf(it).receiveResult(done.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent) }
                    back.resume()
                }
            }
            // Checked after all this bookkeeping, so the condition sees the activity that is now
            // on top.
            done(current)
        }
        return current
    }

    /** The user leaves the activity on top and comes back to it (the home button, then the app again). */
    fun leaveAndReturn() {
        // The same instance is cycled through onPause to onResume, and no new intent is delivered.
        stack.last().pause().stop().restart().resume()   // restart() also starts it
    }

    /** Closes every activity still open, as Android does when the task ends (the app's statics outlive a test). */
    fun close() {
        // Tears down from the top; runCatching keeps one failing teardown from stopping the others
        // or failing the test's end.
        stack.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        // After this, current throws until something is started again.
        stack.clear()
        // Their windows go too: a dialog the app keeps in a static would otherwise still count as showing.
        ShadowDialog.getShownDialogs().forEach { runCatching { it.dismiss() } }
    }

    /** The system's permission dialog, answered "allow" as the person starting the app would. */
    private fun answerPermissionRequest(activity: Activity) {
        // The last requested permission stays the same until the app asks again, so without the
        // answered set every round of runUntil would answer it again.
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (!answered.add(request)) return
        // Every permission in the request is granted, with no choice among them.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Android ends the request before the callback, so the app may ask for the next permission from it.
        Activity::class.java.getDeclaredField("mHasCurrentPermissionsRequest").apply { isAccessible = true }.setBoolean(activity, false)
        // The callback gets every requested permission, in order, each marked as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    /** The texts of the visible text views, top to bottom, as a person would read the screen. */
    fun texts(activity: Activity = current): List<String> {
        // Depth-first in child order, so "top to bottom" is the tree's order, not measured screen
        // positions. Blank texts are skipped, and the rest are trimmed.
        val out = mutableListOf<String>()
        fun walk(v: View) {
            // A hidden or gone parent hides its whole subtree.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString().trim())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /**
     * The WebView's part for the page it was last told to load (Robolectric's WebView loads nothing and runs no
     * script): fetches that page, tells the app's WebViewClient it finished, and runs the script the app then
     * injects, `javascript:HtmlViewer.showHTML('<html>'+...innerHTML+'</html>')`, by handing the page's text to
     * that JavaScript interface on a thread of its own, as the WebView's bridge does.
     */
    fun loadPage(webView: WebView) {
        // At this point the last loaded URL is the page's own address.
        val url = shadowOf(webView).lastLoadedUrl
        // Fetched on the calling thread, so the page must be reachable from the test.
        val page = URL(url).readText()
        // onPageStarted gets no favicon; the app's onPageFinished is what loads the javascript:
        // URL read next.
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        // Reads the last loaded URL again after onPageFinished;
        // "javascript:HtmlViewer.showHTML(...)" gives "HtmlViewer". With no such load, the
        // callbacks are all that runs.
        val name = Regex("^javascript:(\\w+)\\.").find(shadowOf(webView).lastLoadedUrl)?.groupValues?.get(1) ?: return
        val bridge = shadowOf(webView).getJavascriptInterface(name)
        // Takes the first public method carrying @JavascriptInterface, and calls it with the whole
        // page as its single argument.
        val method = bridge.javaClass.methods.first { it.isAnnotationPresent(JavascriptInterface::class.java) }
            .apply { isAccessible = true }   // the bridge calls it whatever the class's visibility
        var crash: Throwable? = null   // what the app throws there would end the app: it fails the test instead
        // join() makes loadPage wait for the call. The app's own exception is unwrapped from the
        // reflection wrapper.
        Thread { crash = runCatching { method.invoke(bridge, page) }.exceptionOrNull()?.let { (it as? InvocationTargetException)?.cause ?: it } }
            .apply { start(); join() }
        // Rethrown on the test thread, so the test fails with the app's exception.
        crash?.let { throw it }
    }

    /**
     * DEVICE_ID is stored as ANDROID_ID by the constructor; tests compare the server's deviceid
     * field with it.
     */
    companion object {
        /** This device's ANDROID_ID: the app's guest id at the server. */
        const val DEVICE_ID = "5a1e9c0ffee0d00d"
    }
}
