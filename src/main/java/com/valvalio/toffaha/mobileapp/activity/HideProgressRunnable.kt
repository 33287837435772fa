/*
 * Runnable that hides the shared progress dialog through Utility when run.
 */
package com.valvalio.toffaha.mobileapp.activity

import com.valvalio.toffaha.mobileapp.util.Utility

internal object HideProgressRunnable : Runnable {

    override fun run() {
        Utility.hideProgressDialog()
    }
}
