/*
 * GuideView.dismiss() calls this once for each dismissal.
 */
package com.valvalio.toffaha.mobileapp.showcaseviewlib.listener

import android.view.View

/**
 * Told when a GuideView is dismissed; view is the guide's target.
 */
interface GuideListener {
    fun onDismiss(view: View?)
}
