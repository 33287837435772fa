/*
 * A shared singleton click listener that only hides the soft keyboard through the static
 * BaseActivity helper.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.view.View

import com.valvalio.toffaha.mobileapp.BaseActivity

object SignupAddAddressHideKeyboardListener : View.OnClickListener {
    override fun onClick(view: View) {
        BaseActivity.hideKeyBoard()
    }
}
