/*
 * Confirm handler for the slot sheet. When the temporarily chosen slot has a usable id, it is
 * copied into AppConstants.selectedTimeSlot and SavePickUpSlotRequestAPI is called. Otherwise a
 * validation toast is shown, with the pickup message only when PICKUP_SELECTED_DELIVERY_OPTION
 * equals PICKUP_SELECTED.
 */
package com.valvalio.toffaha.mobileapp

import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.PICKUP_SELECTED
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.PICKUP_SELECTED_DELIVERY_OPTION
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.SavePickUpSlotRequestAPI
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.mActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.selectedTimeSlotTemp
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.showToast
import com.valvalio.toffaha.mobileapp.util.AppConstants.selectedTimeSlot

 internal object DialogPickupSlotClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // A null slot and a slot whose id is null or empty both count as no selection.
        if (selectedTimeSlotTemp!=null && !selectedTimeSlotTemp!!.id.isNullOrEmpty()) {
            selectedTimeSlot = selectedTimeSlotTemp!!
            SavePickUpSlotRequestAPI()
        } else {
            if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                showToast(mActivity!!.getString(R.string.validation_pick_up_time_slot))
            } else {
                showToast(mActivity!!.getString(R.string.validation_time_slot))
            }
        }
    }
}
