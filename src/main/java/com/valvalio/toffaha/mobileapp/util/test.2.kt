/*
 * A fragment that drives a three-step checkout indicator and records the device's last known
 * coordinates. setSteps takes a step number from 1 to 3, switches which sections, labels and
 * progress markers are shown, and posts an event on the default EventBus so subscribers can show
 * or hide order editing. Two private flags decide whether the pickup or delivery choice appears in
 * step 1. getLastLocation reads the fused client's last location and stores it in shared fields on
 * AppConstants, so mFusedLocationClient and mActivity must both be set before it runs.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Activity
import android.location.Location
import android.view.View
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.OnCompleteListener
import org.greenrobot.eventbus.EventBus

class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse {
    var mActivity: Activity? = null

    /**
     * These flags are read only by step 1. Both true shows the choice row, pickup alone shows the
     * row with linDelivery hidden, and any other combination leaves the row hidden.
     */
    private var isPickUpAvailable = false
    private var isDeliveryAvailable = false

    /**
     * Only getLastLocation uses this client, and it asserts non-null, so it throws if called while
     * this is still null.
     */
    private var mFusedLocationClient: FusedLocationProviderClient? = null

    /**
     * A position outside 1..3 matches no branch, so only tvInfo is hidden and every other view
     * keeps its previous state. tvInfo is hidden on each call, and the branches only change its
     * text.
     */
    fun setSteps(position: Int) {
        tvInfo!!.visibility = View.GONE
          when (position) {
            1 -> {
                // The row is hidden first and then re-shown only when the flags allow it. For
                // example, isPickUpAvailable true and isDeliveryAvailable false makes the row
                // visible and hides linDelivery.
                linPickUpOrDelivery!!.visibility = View.GONE

                if (isPickUpAvailable && isDeliveryAvailable) {
                    linPickUpOrDelivery.visibility = View.VISIBLE
                } else if (isPickUpAvailable) {
                    linPickUpOrDelivery.visibility = View.VISIBLE
                    linDelivery.visibility = View.GONE
                }
                // Step 1 posts MYORDER_EDIT_SHOW, while steps 2 and 3 post MYORDER_EDIT_HIDE, so
                // editing is offered only on the first step.
                EventBus.getDefault().post(AppConstants.MYORDER_EDIT_SHOW)
                tvInfo.text = getString(R.string.confirm_your_order)
                // Lines l1..l3 and circles c1..c3 are filled up to the current step and greyed
                // after it. Step 2, for example, fills l1, l2, c1 and c2.
                l1.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                l2.setBackgroundColor(resources.getColor(R.color.grey))
                l3.setBackgroundColor(resources.getColor(R.color.grey))
                c1.setImageResource(R.drawable.circle_theme_filled)
                c2.setImageResource(R.drawable.circle_theme_normal)
                c3.setImageResource(R.drawable.circle_theme_normal)
                tvConfirm_CheckoutFragment.visibility = View.GONE
                relCheckOut!!.visibility = View.GONE
                linNext.visibility = View.VISIBLE
                tvContinueShopping!!.visibility = View.VISIBLE
                tvNext!!.visibility = View.VISIBLE
                // The same tvContinueShopping view reads continue shopping here but becomes the
                // back label in steps 2 and 3.
                tvContinueShopping.text = resources.getString(R.string.continue_shopping)
                linTotalDetails.visibility = View.VISIBLE
                linGeneralNotes!!.visibility = View.VISIBLE
                linAddress.visibility = View.GONE
                linPromotion.visibility = View.GONE
                linPaymentLayout.visibility = View.GONE
                lvShoppingBagListView_ShoppingBagDetailsFragment.visibility = View.VISIBLE
            }

            2 -> {
                linPickUpOrDelivery!!.visibility = View.GONE

                EventBus.getDefault().post(AppConstants.MYORDER_EDIT_HIDE)
                tvInfo.text = getString(R.string.confirm_delivery_address)
                l1.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                l2.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                l3.setBackgroundColor(resources.getColor(R.color.grey))
                c1.setImageResource(R.drawable.circle_theme_filled)
                c2.setImageResource(R.drawable.circle_theme_filled)
                c3.setImageResource(R.drawable.circle_theme_normal)

                tvConfirm_CheckoutFragment.visibility = View.GONE
                relCheckOut.visibility = View.GONE
                tvContinueShopping.visibility = View.VISIBLE
                tvContinueShopping.text = resources.getString(R.string.back_lbl)
                tvNext.visibility = View.VISIBLE
                linNext.visibility = View.VISIBLE
                linTotalDetails.visibility = View.GONE
                linGeneralNotes!!.visibility = View.GONE
                linAddress.visibility = View.VISIBLE
                linPaymentLayout.visibility = View.GONE
                linPromotion.visibility = View.GONE
                lvShoppingBagListView_ShoppingBagDetailsFragment.visibility = View.GONE
            }

            3 -> {
                linPickUpOrDelivery!!.visibility = View.GONE

                EventBus.getDefault().post(AppConstants.MYORDER_EDIT_HIDE)
                tvInfo.text = getString(R.string.complete_your_payment)
                l1.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                l2.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                l3.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                c1.setImageResource(R.drawable.circle_theme_filled)
                c2.setImageResource(R.drawable.circle_theme_filled)
                c3.setImageResource(R.drawable.circle_theme_filled)
                // Step 3 swaps the Next controls for the checkout area. It uses INVISIBLE rather
                // than GONE for tvNext and tvContinueShopping, so they keep their layout space.
                tvConfirm_CheckoutFragment!!.visibility = View.VISIBLE
                relCheckOut.visibility = View.VISIBLE
                tvNext.visibility = View.INVISIBLE
                tvContinueShopping.visibility = View.INVISIBLE
                tvContinueShopping.text = resources.getString(R.string.back_lbl)
                linAddress.visibility = View.GONE
                linTotalDetails.visibility = View.GONE
                linGeneralNotes!!.visibility = View.GONE
                linPromotion.visibility = View.VISIBLE
                linPaymentLayout.visibility = View.VISIBLE
                lvShoppingBagListView_ShoppingBagDetailsFragment.visibility = View.GONE
            }
        }
    }

    private fun getLastLocation() {
        mFusedLocationClient!!.lastLocation
            .addOnCompleteListener(
                mActivity!!
                , OnCompleteListener<Location> { task ->
                    if (task.isSuccessful && task.result != null) {
                        AppConstants.currentLatitude = task.result!!.latitude
                        AppConstants.currentLongitude = task.result!!.longitude
                    }
                })
    }
}
