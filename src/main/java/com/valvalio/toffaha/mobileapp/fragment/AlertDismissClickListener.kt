/*
 * Closes the given dialog whenever the view this listener is attached to is clicked.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

class AlertDismissClickListener(private val alertDialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
