package com.valvalio.toffaha.mobileapp.activity

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlin.jvm.internal.Ref

class DismissAdsClickListener(
    private val bottomSheetDialogAds: Ref.ObjectRef<BottomSheetDialog>
) : View.OnClickListener {

    /**
     * Closes the ads bottom sheet; the holder's element must be set before the first click, or the
     * force-unwrap throws.
     */
    override fun onClick(v: View?) {
        bottomSheetDialogAds.element!!.hide()
        bottomSheetDialogAds.element!!.cancel()
        bottomSheetDialogAds.element!!.dismiss()
    }
}
