/*
 * Click listener that dismisses the dialog passed at construction when any view is clicked.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

internal class AlertMessageOkListener(private val alertDialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
