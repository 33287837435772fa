/*
 * Click listener that shows, rather than dismisses, the dialog it was built with on each click.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

internal class OrderFromCheckoutShowListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.show()
    }
}
