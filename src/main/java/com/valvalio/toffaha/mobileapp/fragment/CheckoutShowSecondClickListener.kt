/*
 * Shows, rather than dismisses, its dialog each time the attached view is clicked.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

internal class CheckoutShowSecondClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.show()
    }
}
