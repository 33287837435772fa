/*
 * Ticks like CustomRunnable, but has no container view to hide. What happens when the time runs
 * out is left entirely to the EventBus subscriber.
 */
package com.valvalio.toffaha.mobileapp.custom

import android.os.Handler
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.util.AppConstants
import org.greenrobot.eventbus.EventBus

/**
 * Countdown shown in the splash's "we will open in" dialog: each run writes the time left into
 * the time view and posts itself again a second later. When the time is up TIMER_OUT_FORCECLOSE
 * is posted, on which SplashActivity hides the dialog and moves on.
 */
class CustomRunnableForTimerForceClose(
    private val handler: Handler?,
    private var tvTimer: TextView?,
    private var millisUntilFinished: Long
) : Runnable {

    fun setTimerTextView(tvTimer: TextView) {
        this.tvTimer = tvTimer
    }

    fun setMillisUntilFinished(millisUntilFinished: Long) {
        this.millisUntilFinished = millisUntilFinished
    }

    override fun run() {
        // A time of zero or less at the first run posts the event straight away, without writing
        // any text.
        if (millisUntilFinished > 0) {
            tvTimer?.text = CustomRunnable.formatTimeLeft(millisUntilFinished)
            millisUntilFinished -= 1000
            handler?.postDelayed(this, 1000)
        } else {
            EventBus.getDefault().post(AppConstants.TIMER_OUT_FORCECLOSE)
        }
    }
}
