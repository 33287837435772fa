/*
 * The handler, the views and the time left live in the runnable itself. One instance per row can
 * therefore be retargeted through the setters instead of being created again. Each tick does the
 * formatting in the companion's formatTimeLeft.
 */
package com.valvalio.toffaha.mobileapp.custom

import android.os.Handler
import android.view.View
import android.widget.TextView
import java.util.Locale

/**
 * Countdown for a product or bundle offer: each run writes the time left into the timer view and
 * posts itself again a second later on the given handler. When the time is up the timer view and
 * its container are hidden and nothing more is posted. The owner removes it from the handler
 * before it retargets a recycled row.
 */
class CustomRunnable(
    private val handler: Handler?,
    private var tvTimer: TextView?,
    private var linTimer: View?,
    private var millisUntilFinished: Long
) : Runnable {

    /**
     * The setters only store values; the next run reads them, so new views or a new time take
     * effect on the following tick.
     */
    fun setTimerTextView(tvTimer: TextView) {
        this.tvTimer = tvTimer
    }

    fun setLinTimer(linTimer: View) {
        this.linTimer = linTimer
    }

    fun setMillisUntilFinished(millisUntilFinished: Long) {
        this.millisUntilFinished = millisUntilFinished
    }

    override fun run() {
        // A time of zero or less hides the views at once, without writing any text.
        if (millisUntilFinished > 0) {
            tvTimer?.text = formatTimeLeft(millisUntilFinished)
            // Counts down a fixed second per run instead of reading a clock. With 2500 ms it shows
            // 00:00:02, 00:00:01 and 00:00:00, then at -500 it hides the views.
            millisUntilFinished -= 1000
            // With a null handler the loop stops after the first tick.
            handler?.postDelayed(this, 1000)
        } else {
            tvTimer?.visibility = View.GONE
            linTimer?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Hours, minutes and seconds left, with English digits whatever the language; hours go
         * past 24 for offers that end days later, e.g. 90061000 ms gives "25:01:01".
         */
        fun formatTimeLeft(millis: Long): String {
            val seconds = millis / 1000
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        }
    }
}
