/*
 * Closes the dialog first and then calls the fragment's logout, so the dialog is gone before
 * logout runs.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

internal class LogoutClickListener(
    private val fragment: MyCartFragment,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        fragment.logout()
    }
}
