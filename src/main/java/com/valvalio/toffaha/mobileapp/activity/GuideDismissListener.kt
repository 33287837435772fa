/*
 * When the showcase guide is dismissed, passes the stored needToShow flag on to
 * BaseActivity.getPreDeliverySlot.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.view.View

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.showcaseviewlib.listener.GuideListener

class GuideDismissListener(private val needToShow: Boolean): GuideListener {

    override fun onDismiss(view: View?) {
        BaseActivity.getPreDeliverySlot(needToShow)
    }
}
