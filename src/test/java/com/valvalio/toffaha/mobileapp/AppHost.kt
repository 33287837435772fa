package com.valvalio.toffaha.mobileapp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Android's part under Robolectric: starts the app from its launcher entry, and starts each activity the
 * app asks for (Robolectric only records startActivity), finishing the ones that finish themselves.
 */
class AppHost(private val server: ShopServerRule) {
    private val app = RuntimeEnvironment.getApplication()
    val reached = mutableListOf<String>()
    private val stack = mutableListOf<ActivityController<out Activity>>()
    val current: Activity get() = stack.last().get()

    /** Resolves the MAIN/LAUNCHER intent from the manifest, as a launcher does, and starts its target. */
    fun launch(): Activity {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).first().activityInfo
        start(main.setClassName(info.packageName, info.targetActivity ?: info.name))
        return current
    }

    fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack.lastOrNull()?.pause()?.stop()
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.add(controller)
        reached.add(cls.simpleName)
        return controller.get()
    }

    /** Runs the app until [done] holds for the activity on top, starting what it starts. */
    fun runUntil(what: String, timeoutMs: Long = 15000, done: (Activity) -> Boolean): Activity {
        server.waitFor(what, timeoutMs) {
            val next = shadowOf(app).nextStartedActivity
                ?: stack.asReversed().firstNotNullOfOrNull { shadowOf(it.get()).nextStartedActivity }
            if (next != null && next.component != null) start(next)
            while (stack.size > 1 && stack.last().get().isFinishing) stack.removeAt(stack.size - 1).pause().stop().destroy()
            done(current)
        }
        return current
    }

    /** The texts of the visible text views, top to bottom, as a person would read the screen. */
    fun texts(activity: Activity = current): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString().trim())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }
}
