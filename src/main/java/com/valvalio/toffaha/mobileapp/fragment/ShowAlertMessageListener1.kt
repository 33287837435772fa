/*
 * Click listener that dismisses the alert dialog passed in at construction and ignores the clicked
 * view.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

internal class ShowAlertMessageListener1(private val alertDialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View) {
        alertDialog.dismiss()
    }
}
