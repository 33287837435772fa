/*
 * Dismisses its constructor dialog on every click and takes no notice of which view was clicked.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

internal class AlertDismissClickListener2(private val alertDialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        alertDialog.dismiss()
    }
}
