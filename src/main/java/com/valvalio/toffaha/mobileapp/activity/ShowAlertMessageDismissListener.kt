/*
 * Click listener that only dismisses the dialog passed in at construction.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

internal class ShowAlertMessageDismissListener
(private val mAlertDialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        mAlertDialog.dismiss()
    }
}
