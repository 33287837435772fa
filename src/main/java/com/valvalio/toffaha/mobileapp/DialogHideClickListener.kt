/*
 * Singleton click handler that closes the shared bottom sheet by calling hide, cancel and dismiss
 * in turn; it throws if bottomSheetDialog is null.
 */
package com.valvalio.toffaha.mobileapp

import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.bottomSheetDialog

object DialogHideClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        bottomSheetDialog!!.hide()
        bottomSheetDialog!!.cancel()
        bottomSheetDialog!!.dismiss()
    }
}
