/*
 * Click listener that dismisses the dialog it holds on every click, ignoring the view argument.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

internal class OrderFromCheckoutDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
