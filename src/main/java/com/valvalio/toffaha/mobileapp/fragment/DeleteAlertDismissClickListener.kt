/*
 * Closes the dialog passed to the constructor whenever the listened-to view is clicked.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

internal class DeleteAlertDismissClickListener(private val alertDialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
