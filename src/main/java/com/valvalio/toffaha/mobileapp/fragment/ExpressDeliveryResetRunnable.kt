/*
 * Runnable that clears the shared AppConstants.expressDeliverySelectFromHome flag when run.
 */
package com.valvalio.toffaha.mobileapp.fragment

import com.valvalio.toffaha.mobileapp.util.AppConstants

object ExpressDeliveryResetRunnable : Runnable {
    override fun run() {
        AppConstants.expressDeliverySelectFromHome = false
    }
}
