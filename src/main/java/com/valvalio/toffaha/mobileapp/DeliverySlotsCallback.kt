/*
 * Handles the time-slot list response. dismissDialog runs on both success and failure, and the
 * returned data is stored in BaseActivity.timeSlotdata before callTimeSlotWithRecyclerView runs.
 * The shared bottom sheet is expanded and shown only when the pickup or delivery flag is already
 * true; BusinessRulesCallback sets those flags. An invalid response collapses the sheet and closes
 * it instead.
 */
package com.valvalio.toffaha.mobileapp

import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.bottomSheetDialog
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.callTimeSlotWithRecyclerView
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.dismissDialog
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isDeliveryAvailable
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isPickUpAvailable
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isValidResponse
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.mActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.mBehavior
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.mDailogListner
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.timeSlotdata
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotResponse
import com.google.android.material.bottomsheet.BottomSheetBehavior
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeliverySlotsCallback : Callback<TimeSlotResponse> {
    override fun onFailure(call: Call<TimeSlotResponse>, t: Throwable) {
        dismissDialog()
    }

    override fun onResponse(call: Call<TimeSlotResponse>, response: Response<TimeSlotResponse>) {
        dismissDialog()
        // A null body returns here after the dialog has already been dismissed, leaving the bottom
        // sheet as it was.
        val rResponse = response.body()?: return

        try {
            // Unlike the other callbacks, this passes true and the dialog listener to
            // isValidResponse, so mDailogListner must be set before the request finishes.
            if (isValidResponse(mActivity!!, rResponse, true, mDailogListner!!)) {
                timeSlotdata = rResponse.data
                callTimeSlotWithRecyclerView()

                if (isPickUpAvailable || isDeliveryAvailable) {
                    mBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
                    bottomSheetDialog!!.show()
                }

            } else {
                mBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
                bottomSheetDialog!!.dismiss()
                bottomSheetDialog!!.cancel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
