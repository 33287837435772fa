/*
 * Click listener that closes the given dialog first and then calls the owner's logout.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Dialog
import android.view.View

internal class ConfirmLogoutListener(private val owner: test, private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog!!.dismiss()
        owner.logout()
    }

}
