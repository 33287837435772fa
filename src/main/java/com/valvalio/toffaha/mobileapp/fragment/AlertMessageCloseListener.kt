/*
 * Click listener that dismisses the dialog it was built with, whatever view was clicked.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

internal class AlertMessageCloseListener(private val alertDialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
