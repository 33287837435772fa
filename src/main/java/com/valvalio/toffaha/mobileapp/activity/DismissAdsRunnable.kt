package com.valvalio.toffaha.mobileapp.activity

import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlin.jvm.internal.Ref

/**
 * Runs the same close sequence as the click listener, for posting to a handler instead of a tap.
 */
class DismissAdsRunnable(private val bottomSheetDialogAds: Ref.ObjectRef<BottomSheetDialog>) : Runnable {

    override fun run() {
        bottomSheetDialogAds.element!!.hide()
        bottomSheetDialogAds.element!!.cancel()
        bottomSheetDialogAds.element!!.dismiss()
    }
}
