/*
 * Click listener that dismisses the dialog passed in at construction, whichever view was clicked.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

// Location permission dialog function
internal class EditOrAddAddressAskLocationPermissionListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
