/*
 * Stateless singleton click listener that hides the keyboard through BaseActivity, whatever view
 * was clicked.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity

// hides the keyboard on click
internal object EditOrAddAddressHideKeyboardClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        BaseActivity.hideKeyBoard()
    }
}
