/*
 * Cancels whichever dialog is clicked, so it fires the dialog's cancel listener rather than only
 * dismissing it.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.content.DialogInterface

object SignupAddAddressGovernateCancelListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.cancel()
    }
}
