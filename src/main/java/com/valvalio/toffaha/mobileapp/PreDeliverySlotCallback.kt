/*
 * Restores the previously saved order slot. It first clears the temporary slot, the selected slot,
 * and the previous slot id and date. On a valid body it refills the id and date and passes the
 * data to BaseActivity.setTimeSlotValue. It then opens the slot dialog when needToShow is true, or
 * when isSlotSelected reports false. A null body returns right after the reset, so no dialog
 * opens, and a failed call does nothing.
 */
package com.valvalio.toffaha.mobileapp

import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isSlotSelected
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isValidResponse
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.mActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.previousOrderSlotId
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.previousSlotDeliveryDate
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.selectedTimeSlotTemp
import com.valvalio.toffaha.mobileapp.model.timeslot.SaveSlotResponse
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.util.AppConstants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PreDeliverySlotCallback( private val needToShow: Boolean ) : Callback<SaveSlotResponse> {

    override fun onResponse(call: Call<SaveSlotResponse>, response: Response<SaveSlotResponse>) {
        try {
            // Clear any cached slot before reading the previously saved one
            selectedTimeSlotTemp = TimeSlotOrderSlot()
            AppConstants.selectedTimeSlot = TimeSlotOrderSlot()
            previousOrderSlotId = ""
            previousSlotDeliveryDate = ""

            val res = response.body() ?: return

            // The inner try means a bad or partial body is only printed, and the dialog decision
            // below still runs with the cleared values.
            try {
                if (isValidResponse(mActivity!!, res, false)) {
                    previousOrderSlotId = res.data.slotId
                    previousSlotDeliveryDate = res.data.date
                    BaseActivity.setTimeSlotValue(res.data!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // For example, with needToShow false and a slot already restored by setTimeSlotValue,
            // isSlotSelected is checked and the dialog stays closed.
            if (needToShow) {
                BaseActivity.initDailogPickupslot()
            } else if (!isSlotSelected()) {
                BaseActivity.initDailogPickupslot()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(call: Call<SaveSlotResponse>, t: Throwable) {
    }
}
