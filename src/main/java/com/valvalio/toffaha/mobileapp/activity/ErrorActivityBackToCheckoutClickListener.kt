/*
 * Singleton click listener that only calls BaseActivity.setActivityFinished and leaves the
 * keyboard alone.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity

internal object ErrorActivityBackToCheckoutClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        BaseActivity.setActivityFinished()
    }
}
