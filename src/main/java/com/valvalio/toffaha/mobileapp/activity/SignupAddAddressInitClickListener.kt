/*
 * A shared singleton click listener that hides the soft keyboard and then marks the activity
 * finished through static BaseActivity helpers.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.view.View

import com.valvalio.toffaha.mobileapp.BaseActivity

object SignupAddAddressInitClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        BaseActivity.hideKeyBoard()
        BaseActivity.setActivityFinished()
    }
}
