/*
 * Close-button listener that hides the keyboard before calling BaseActivity.setActivityFinished,
 * in the same order as the address screen's close listener.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity

internal object ErrorActivityCloseClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        BaseActivity.hideKeyBoard()
        BaseActivity.setActivityFinished()
    }
}
