/*
 * Shows the given dialog, rather than dismissing it, each time the attached view is clicked.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

internal class SetOrderShowClickListener(private val dialog2: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog2.show()
    }
}
