/*
 * Closes the dialog given at construction each time the attached view is clicked.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

internal class SetOrderDismissClickListener2(private val dialog2: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog2.dismiss()
    }
}
