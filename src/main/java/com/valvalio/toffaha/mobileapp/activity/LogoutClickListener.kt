/*
 * Closes the dialog first, then asks the checkout activity to log out; the clicked view is
 * ignored.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

internal class LogoutClickListener(
    private val activity: CheckoutActivity,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
        activity.logout()
    }
}
