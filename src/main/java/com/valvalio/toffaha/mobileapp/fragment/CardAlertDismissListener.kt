/*
 * Click listener that dismisses its held dialog on each click, ignoring the clicked view.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

internal class CardAlertDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
