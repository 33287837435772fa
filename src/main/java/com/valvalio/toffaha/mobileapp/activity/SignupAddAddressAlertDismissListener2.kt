/*
 * Dismisses the dialog it was given when the attached view is clicked; the dialog must be non-null
 * by then.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

class SignupAddAddressAlertDismissListener2(private val mAlertDialog: Dialog?) : View.OnClickListener {
    override fun onClick(view: View) {
        mAlertDialog!!.dismiss()
    }
}
