/*
 * Click listener that dismisses the dialog given at construction on any click of its view.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

internal class OrderFromCheckoutCancelListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
