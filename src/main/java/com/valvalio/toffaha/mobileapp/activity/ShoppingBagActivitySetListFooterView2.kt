/*
 * Stateless click listener singleton that calls BaseActivity.setActivityFinished for any clicked
 * view.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity

internal object ShoppingBagActivitySetListFooterView2 : View.OnClickListener {
    override fun onClick(v: View) {
        BaseActivity.setActivityFinished()
    }
}
