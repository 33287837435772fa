package com.valvalio.toffaha.mobileapp.activity

import android.view.View

import com.valvalio.toffaha.mobileapp.BaseActivity

internal object HideKeyboardClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
        // Hides the keyboard before marking the activity finished.
        BaseActivity.hideKeyBoard()
        BaseActivity.setActivityFinished()
    }
}
