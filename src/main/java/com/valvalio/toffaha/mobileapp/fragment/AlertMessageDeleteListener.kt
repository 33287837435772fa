/*
 * Click listener that dismisses its dialog on any click, ignoring which view was clicked.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

internal class AlertMessageDeleteListener(private val alertDialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
