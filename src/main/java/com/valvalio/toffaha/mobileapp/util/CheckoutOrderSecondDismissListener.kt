/*
 * Dismisses the stored dialog when clicked, without looking at which view was pressed.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Dialog
import android.view.View

class CheckoutOrderSecondDismissListener(
        private val dialog: Dialog
        ): View.OnClickListener
{
    override fun onClick(p0: View?)
    {
        this.dialog.dismiss()
    }
}
