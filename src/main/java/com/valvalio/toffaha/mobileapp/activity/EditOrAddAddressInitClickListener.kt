/*
 * Singleton close listener: it hides the keyboard first, then calls
 * BaseActivity.setActivityFinished, both through static BaseActivity helpers.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity

// screen close function
internal object EditOrAddAddressInitClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        BaseActivity.hideKeyBoard()
        BaseActivity.setActivityFinished()
    }
}
