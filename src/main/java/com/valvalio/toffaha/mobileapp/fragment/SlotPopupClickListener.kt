package com.valvalio.toffaha.mobileapp.fragment

import android.os.Handler
import android.view.View

import com.valvalio.toffaha.mobileapp.util.AppConstants

import kotlin.jvm.internal.Ref

import org.greenrobot.eventbus.EventBus

/**
 * Shares the handler, runnable and flag with the caller through Ref boxes, so every listener reads
 * the same live values.
 */
internal class SlotPopupClickListener(private val handlerEdit: Ref.ObjectRef<Handler>,
                                      private val runnableEdit: Ref.ObjectRef<Runnable>,
                                      private val isEditClicked: Ref.BooleanRef) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Re-arms the edit flag 2 s after the last click, so only the first click of a burst posts the event
        handlerEdit.element.removeCallbacks(runnableEdit.element)
        handlerEdit.element.postDelayed(runnableEdit.element, 2000L)
        // Clearing the flag before posting means later clicks post nothing until the runnable sets
        // it back.
        if (isEditClicked.element) {
            isEditClicked.element = false
            EventBus.getDefault().post(AppConstants.SLOT_POPUP)
        }
    }
}
