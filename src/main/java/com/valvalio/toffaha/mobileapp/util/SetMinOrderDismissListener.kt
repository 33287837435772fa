/*
 * Dismisses its nullable dialog on click; a null dialog throws there.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Dialog
import android.view.View

class SetMinOrderDismissListener(
    private val dialog: Dialog?
    ): View.OnClickListener
{
    override fun onClick(p0: View?)
    {
        this.dialog!!.dismiss()
    }
}
