/*
 * Handles the save-slot response. dismissDialog runs on both outcomes, and selectedTimeSlot is
 * emptied before the body is read. On a valid response the bottom sheet is closed and
 * selectedTimeSlot is rebuilt from the server's data. That slot is also stored in
 * selectedTimeSlotTemp, and three EventBus events (UPDATE_SLOT, PRODUCT_ADDTOCART and
 * ADDRESS_SELECTION) tell subscribers about the change.
 */
package com.valvalio.toffaha.mobileapp

import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.bottomSheetDialog
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.dismissDialog
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isValidResponse
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.mActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.selectedTimeSlotTemp
import com.valvalio.toffaha.mobileapp.model.timeslot.SaveSlotResponse
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.AppConstants.selectedTimeSlot
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SavePickUpSlotCallback : Callback<SaveSlotResponse> {
    override fun onFailure(call: Call<SaveSlotResponse>, t: Throwable) {
        dismissDialog()
    }

    override fun onResponse(call: Call<SaveSlotResponse>,response: Response<SaveSlotResponse>) {
        dismissDialog()
        // The reset happens before the null check, so the slot DialogPickupSlotClickListener
        // stored before the request is dropped even when no body comes back or the response is
        // invalid.
        selectedTimeSlot = TimeSlotOrderSlot()
        val res = response.body()?: return

        try {
            if (isValidResponse(mActivity!!, res, false)) {
                bottomSheetDialog!!.dismiss()
                bottomSheetDialog!!.cancel()
                // Rebuild the selected slot from the slot the server saved
                selectedTimeSlot = TimeSlotOrderSlot()
                selectedTimeSlot!!.booking_type = res.data.bookingType
                selectedTimeSlot!!.id = res.data.slotId
                selectedTimeSlot!!.date = res.data.date
                selectedTimeSlot!!.pre_slot_id = res.data.preSlotId
                selectedTimeSlot!!.startTime = res.data.startTime
                selectedTimeSlot!!.endTime = res.data.endTime
                selectedTimeSlot!!.slot = res.data.slot
                selectedTimeSlot!!.slotAr = res.data.slotAr
                selectedTimeSlot!!.day = res.data.day
                // slotName takes res.data.day, the same value assigned to day above.
                selectedTimeSlot!!.slotName = res.data.day
                selectedTimeSlot!!.day_ar = res.data.day_ar
                selectedTimeSlot!!.expressDelivery = res.data.expressDelivery
                // Both names now refer to the same object, so a later change made through either
                // one is seen through the other.
                selectedTimeSlotTemp = selectedTimeSlot!!
                // The events are posted only after both slot fields hold the new object, so
                // subscribers that read them see the saved slot.
                EventBus.getDefault().post(AppConstants.UPDATE_SLOT)
                EventBus.getDefault().post(AppConstants.PRODUCT_ADDTOCART)
                EventBus.getDefault().post(AppConstants.ADDRESS_SELECTION)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
