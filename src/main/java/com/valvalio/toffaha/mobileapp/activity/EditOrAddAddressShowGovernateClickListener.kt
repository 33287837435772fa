/*
 * Dialog button listener that cancels the dialog it fired in, ignoring which button index arrives.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.content.DialogInterface

// governate list adapter functions
internal object EditOrAddAddressShowGovernateClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.cancel()
    }
}
