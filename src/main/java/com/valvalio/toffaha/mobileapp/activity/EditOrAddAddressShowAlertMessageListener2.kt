/*
 * Click listener that dismisses the dialog it was constructed with, for any clicked view.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

internal class EditOrAddAddressShowAlertMessageListener2(private val mAlertDialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        mAlertDialog.dismiss()
    }
}
