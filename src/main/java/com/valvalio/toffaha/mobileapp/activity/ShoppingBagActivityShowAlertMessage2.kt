/*
 * Click listener that dismisses the dialog passed to its constructor, whatever view was clicked.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

internal class ShoppingBagActivityShowAlertMessage2(private val mAlertDialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        mAlertDialog.dismiss()
    }
}
