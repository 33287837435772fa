/*
 * Invoked with the tapped slot. For a logged-in user, the slot is kept in selectedTimeSlotTemp,
 * where DialogPickupSlotClickListener reads it on confirm, and the list is redrawn. Otherwise
 * LoginActivity starts with fromSlot set to true, and the bottom sheet is closed.
 */
package com.valvalio.toffaha.mobileapp

import android.os.Bundle
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.bottomSheetDialog
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.callActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.callTimeSlotWithRecyclerView
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isLogined
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.selectedTimeSlotTemp
import com.valvalio.toffaha.mobileapp.activity.LoginActivity
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot

object TimeSlotClickListener : (TimeSlotOrderSlot) -> Unit {

    override fun invoke(it: TimeSlotOrderSlot) {
        if (isLogined()) {
            selectedTimeSlotTemp = it
            callTimeSlotWithRecyclerView()
        } else {
            val bundle = Bundle()
            bundle.putBoolean("fromSlot", true)
            callActivity(LoginActivity::class.java, bundle)
            bottomSheetDialog!!.dismiss()
            bottomSheetDialog!!.cancel()
        }

    }
}
