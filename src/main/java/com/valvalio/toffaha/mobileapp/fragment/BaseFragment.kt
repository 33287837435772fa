/*
 * Gives fragments shared helpers that post constant events on the default EventBus, which the host
 * handles for the loading dialog, titles and retry. Each fragment is registered only between
 * onStart and onStop, so events posted while it is stopped do not reach it. A subclass must
 * declare at least one @Subscribe method, or registration throws.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.util.AppConstants

import org.greenrobot.eventbus.EventBus

open class BaseFragment : Fragment() {
    fun showDialog() {
        EventBus.getDefault().post(AppConstants.SHOW_DIALOG)
    }

    fun dismissDialog() {
        EventBus.getDefault().post(AppConstants.HIDE_DIALOG)
    }

    fun setPrepaidTitle() {
        EventBus.getDefault().post(AppConstants.PREPAID)
    }

    fun setWalletTitle() {
        EventBus.getDefault().post(AppConstants.WALLET)
    }

    fun setInboxTitle() {
        EventBus.getDefault().post(AppConstants.INBOX)
    }

    fun setNotificationTitle() {
        EventBus.getDefault().post(AppConstants.NOTIFICATION)
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop so that a stopped fragment receives no events.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    fun setSomeThingWentWrongLayout(
        linSomeThingWentWrong: RelativeLayout, btnRetry: TextViewPlus, linCall: LinearLayout
    ) {
        // Shows the error layout. Retry posts an event for whichever subscriber handles it, and
        // the call row opens the dialer with a fixed number.
        try {
            linSomeThingWentWrong.visibility = View.VISIBLE
            btnRetry.setOnClickListener { EventBus.getDefault().post(AppConstants.RETRY) }
            linCall.setOnClickListener { BaseActivity.callFromDailer(requireActivity(), "5550100") }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
