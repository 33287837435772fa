/*
 * Runnable that posts AppConstants.SLOT_POPUP to the default EventBus for its subscribers.
 */
package com.valvalio.toffaha.mobileapp.fragment

import com.valvalio.toffaha.mobileapp.util.AppConstants
import org.greenrobot.eventbus.EventBus

object SlotPopupRunnable : Runnable {
    override fun run() {
        EventBus.getDefault().post(AppConstants.SLOT_POPUP)
    }
}
