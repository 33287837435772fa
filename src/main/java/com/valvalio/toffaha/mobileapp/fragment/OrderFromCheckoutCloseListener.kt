/*
 * Click listener that dismisses its dialog whenever the attached view is clicked, whatever view it
 * is.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

internal class OrderFromCheckoutCloseListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
