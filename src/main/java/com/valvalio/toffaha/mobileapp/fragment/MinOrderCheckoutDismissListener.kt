/*
 * Click listener that dismisses its dialog; the dialog must be non-null by click time, or the !!
 * throws.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

internal class MinOrderCheckoutDismissListener(private val dialog: Dialog?) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog!!.dismiss()
    }
}
