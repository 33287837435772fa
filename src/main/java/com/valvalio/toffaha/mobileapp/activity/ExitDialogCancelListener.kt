/*
 * A click cancels the dialog, which also runs any cancel listener set on it.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.view.View

class ExitDialogCancelListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.cancel()
    }
}
