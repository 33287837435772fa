/*
 * Singleton Runnable that only calls BaseActivity.dismissDialog each time it runs.
 */
package com.valvalio.toffaha.mobileapp.activity

import com.valvalio.toffaha.mobileapp.BaseActivity

internal object SetOrderDismissRunnable4 : Runnable {

    override fun run() {
        BaseActivity.dismissDialog()
    }
}
