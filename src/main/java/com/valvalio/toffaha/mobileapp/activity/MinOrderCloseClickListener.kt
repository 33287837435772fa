/*
 * Dismisses the dialog handed in at construction each time the view is clicked.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

internal class MinOrderCloseClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
