/*
 * Shows, rather than dismisses, the dialog held from construction whenever a click arrives.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Dialog
import android.view.View

class CheckoutOrderSecondShowListener(
        private val dialog: Dialog
        ): View.OnClickListener
{
    override fun onClick(p0: View?)
    {
        this.dialog.show()
    }
}
