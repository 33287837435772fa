/*
 * Dismisses the held dialog on any click, whichever view raised the event.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Dialog
import android.view.View

internal class AlertMessageDismissListener(
        private val mAlertDialog: Dialog
        ): View.OnClickListener
{
    override fun onClick(p0: View?)
    {
        this.mAlertDialog.dismiss()
    }
}
