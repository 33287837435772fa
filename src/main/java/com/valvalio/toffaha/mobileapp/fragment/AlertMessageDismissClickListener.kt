/*
 * Dismisses the dialog passed to its constructor whenever the attached view is clicked.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

internal class AlertMessageDismissClickListener(
    private val alertDialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
