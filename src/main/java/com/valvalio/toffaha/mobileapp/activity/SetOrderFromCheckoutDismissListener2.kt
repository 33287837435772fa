/*
 * Click listener that only dismisses the dialog passed in at construction.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

internal class SetOrderFromCheckoutDismissListener2
(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
