package com.valvalio.toffaha.mobileapp.activity

import android.view.View

import com.valvalio.toffaha.mobileapp.BaseActivity

/**
 * Hides the keyboard and finishes the current activity.
 */
internal object InitClickListener : View.OnClickListener {

    /**
     * The keyboard is hidden before the activity is finished.
     */
    override fun onClick(v: View) {
        BaseActivity.hideKeyBoard()
        BaseActivity.setActivityFinished()
    }
}
