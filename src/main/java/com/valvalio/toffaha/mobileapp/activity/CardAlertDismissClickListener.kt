/*
 * Closes the dialog it was built with each time the attached view is clicked.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

internal class CardAlertDismissClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
