/*
 * Dismisses the dialog passed to the constructor whenever the attached view is clicked.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

internal class SetOrderDismissClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
