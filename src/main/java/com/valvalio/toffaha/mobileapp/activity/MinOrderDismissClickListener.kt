/*
 * Dismisses a dialog that may be passed as null; a null dialog throws on click.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

internal class MinOrderDismissClickListener(private val dialog: Dialog?) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog!!.dismiss()
    }
}
