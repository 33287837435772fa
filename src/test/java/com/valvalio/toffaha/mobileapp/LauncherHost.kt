/*
 * Launches the app once and writes out the Dashboard it reaches. The ShopServerRule is only
 * constructed, never started: AppHost uses it just for its waitFor loop, so no server is started
 * here and the server setting is left as it already is. On a first run it taps English and then
 * confirm on the language screen.
 */
package com.valvalio.toffaha.mobileapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.LanguageSelectionActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (scripts/start.sh), not a test: with the stand-in server already running, it
 * starts the app from its launcher entry, follows it to the Dashboard, prints each activity reached and the
 * texts on screen, and saves the screen to target/screen.png.
 */
@RunWith(AndroidHostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherHost {
    @Test
    fun launch() {
        val host = AppHost(ShopServerRule())
        host.launch()
        // 60-second limits, against runUntil's default of 15 seconds, leave time for a cold first
        // start.
        val first = host.runUntil("the language screen or the Dashboard", 60000) {
            it is LanguageSelectionActivity || it is DashboardActivity
        }
        if (first is LanguageSelectionActivity) {   // first run: the person starting the app picks English
            println("first run: choosing English on " + host.texts(first))
            first.findViewById<View>(R.id.llEnglish).performClick()
            first.findViewById<View>(R.id.txtConfirm).performClick()
        }
        val dashboard = host.runUntil("the Dashboard with its home categories", 60000) {
            // The same sign of a loaded Dashboard as launchToDashboard: more than eight visible
            // texts.
            it is DashboardActivity && host.texts(it).size > 8
        }
        println("activities reached: " + host.reached.joinToString(" -> "))
        println("on screen:\n  " + host.texts(dashboard).joinToString("\n  "))
        val root = dashboard.window.decorView
        // Bitmap.createBitmap throws for a width or height of 0, which an unmeasured root would
        // give, so both are at least 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory; outputStream throws if target/ does not
        // exist.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to target/screen.png")
    }
}
