/*
 * Singleton click handler that ignores the view and calls BaseActivity.deliveryOrPickup with
 * PICKUP_DELIVERY_SELECTED.
 */
package com.valvalio.toffaha.mobileapp

import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.deliveryOrPickup

object DeliverySelectedClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        deliveryOrPickup(BaseActivity.PICKUP_DELIVERY_SELECTED)
    }
}
