package com.valvalio.toffaha.mobileapp.activity

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

class DismissAdsClickListener(
    private val bottomSheetDialogAds: BottomSheetDialog?
) : View.OnClickListener {

    /**
     * Closes the ads bottom sheet; the dialog passed in must be non-null, or the force-unwrap
     * throws.
     */
    override fun onClick(v: View?) {
        bottomSheetDialogAds!!.hide()
        bottomSheetDialogAds!!.cancel()
        bottomSheetDialogAds!!.dismiss()
    }
}
