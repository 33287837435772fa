/*
 * Inflates each file in src/main/res/layout into a throwaway FrameLayout under a plain
 * AppCompatActivity, collecting "name: exception" for each failure.
 */
package com.valvalio.toffaha.mobileapp

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Every layout of the app inflates (custom and library views included). */
@RunWith(AndroidHostRunner::class)
class LayoutsTest {
    @Test
    fun everyLayoutInflates() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        // list() is null when the directory is missing, and the !! then fails the test.
        val names = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }.sorted()
        val failed = names.mapNotNull { name ->
            val id = activity.resources.getIdentifier(name, "layout", activity.packageName)
            runCatching { activity.layoutInflater.inflate(id, FrameLayout(activity), false) }
                .exceptionOrNull()?.let { "$name: $it" }
        }
        assertEquals(emptyList<String>(), failed)
        // The layout count is fixed, so adding or removing a layout fails here until it is
        // updated.
        assertEquals(112, names.size)
    }
}
