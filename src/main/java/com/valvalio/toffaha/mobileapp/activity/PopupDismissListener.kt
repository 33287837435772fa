/*
 * Handles the popup's cancel button: closes the popup, clears the update flag, marks the popup as
 * asked and reloads business rules with true.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

class PopupDismissListener(
    private val callback: CheckVersionCallback,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        callback.activity.update_available = false
        callback.activity.isPopupAsked = true
        callback.activity.getBusinessRules(true)
    }
}
