/*
 * Singleton click handler that ignores the view and calls BaseActivity.deliveryOrPickup with
 * PICKUP_SELECTED.
 */
package com.valvalio.toffaha.mobileapp

import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.deliveryOrPickup

object PickupSelectedClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        deliveryOrPickup(BaseActivity.PICKUP_SELECTED)
    }
}
