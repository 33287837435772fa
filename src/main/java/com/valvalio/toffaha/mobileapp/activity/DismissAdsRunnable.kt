/*
 * Posted task that hides, cancels and dismisses the ads bottom sheet; a null dialog throws.
 */
package com.valvalio.toffaha.mobileapp.activity

import com.google.android.material.bottomsheet.BottomSheetDialog

class DismissAdsRunnable(private val bottomSheetDialogAds: BottomSheetDialog?) : Runnable {

    override fun run() {
        bottomSheetDialogAds!!.hide()
        bottomSheetDialogAds!!.cancel()
        bottomSheetDialogAds!!.dismiss()
    }
}
