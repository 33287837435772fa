/*
 * Click handler whose only action is to dismiss the dialog it was given.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.view.View

class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
