/*
 * Dialog button listener that ignores the click entirely and keeps no state.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.content.DialogInterface

// success message function
internal object EditOrAddAddressShowAlertClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {}
}
