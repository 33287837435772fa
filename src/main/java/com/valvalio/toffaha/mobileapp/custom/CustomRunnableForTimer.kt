/*
 * Ticks the same way as CustomRunnable and writes text with its formatter. The end of the
 * countdown is reported through the default EventBus instead of being handled here.
 */
package com.valvalio.toffaha.mobileapp.custom

import android.os.Handler
import android.view.View
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.util.AppConstants
import org.greenrobot.eventbus.EventBus

/**
 * Countdown of the dashboard's opening timer: each run writes the time left into the timer view
 * and posts itself again a second later. When the time is up the timer row is hidden and
 * TIMER_OUT is posted, on which DashboardActivity asks the server for the timer and the business
 * rules again.
 */
class CustomRunnableForTimer(
    private val handler: Handler?,
    private var tvTimer: TextView?,
    private var linTimer: View?,
    private var millisUntilFinished: Long
) : Runnable {

    fun setTimerTextView(tvTimer: TextView) {
        this.tvTimer = tvTimer
    }

    fun setLinTimer(linTimer: View) {
        this.linTimer = linTimer
    }

    fun setMillisUntilFinished(millisUntilFinished: Long) {
        this.millisUntilFinished = millisUntilFinished
    }

    /**
     * A time of zero or less at the first run hides the row and posts the event straight away.
     */
    override fun run() {
        if (millisUntilFinished > 0) {
            tvTimer?.text = CustomRunnable.formatTimeLeft(millisUntilFinished)
            millisUntilFinished -= 1000
            handler?.postDelayed(this, 1000)
        } else {
            // Only the container is hidden, so the timer text inside it keeps its last value.
            linTimer?.visibility = View.GONE
            // The event is posted once per countdown, on the handler's thread; any subscriber on
            // the default bus receives it.
            EventBus.getDefault().post(AppConstants.TIMER_OUT)
        }
    }
}
