/*
 * Closes the discount dialog, then continues checkout on the activity held by the callback.
 * Payment methods "1", "5" and "4" go to confirmOrderProcess(true), and any other value goes to
 * setOrderFromCheckout(true).
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

internal class CartDiscountAlertClickListener(
    private val callback: CartDiscountCallback,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
        // This branching is the same as the no-discount path in CartDiscountCallback, so both
        // paths finish checkout the same way.
        if (callback.activity.strCurrentPaymentMethod == "1") {
            callback.activity.confirmOrderProcess(true)
        } else if (callback.activity.strCurrentPaymentMethod == "5") {
            callback.activity.confirmOrderProcess(true)
        } else if (callback.activity.strCurrentPaymentMethod == "4") {
            callback.activity.confirmOrderProcess(true)
        } else {
            callback.activity.setOrderFromCheckout(true)
        }
    }
}
