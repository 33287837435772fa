/*
 * Dismisses the dialog it was built with; a null dialog throws on click.
 */
package com.valvalio.toffaha.mobileapp

import android.app.Dialog
import android.view.View

class ShowDailogDismissAltClickListener(private val dialog: Dialog?) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog!!.dismiss()
    }
}
