/*
 * Runs the order step after the cart-discount alert's OK tap. It closes the dialog, then branches
 * on the fragment's payment method code.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

internal class CartDiscountDialogClickListener(
    private val callback: CartDiscountCallback,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        // Codes "1", "5" and "4" all call confirmOrderProcess(true); any other value calls
        // setOrderFromCheckout(true).
        if (callback.fragment.strCurrentPaymentMethod.equals("1"))
            callback.fragment.confirmOrderProcess(true)
        else if (callback.fragment.strCurrentPaymentMethod.equals("5"))
            callback.fragment.confirmOrderProcess(true)
        else if (callback.fragment.strCurrentPaymentMethod.equals("4"))
            callback.fragment.confirmOrderProcess(true)
        else
            callback.fragment.setOrderFromCheckout(true)
    }
}
