/*
 * Posts the home-tab constant on the default EventBus on each click, for whichever subscriber
 * handles it.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.view.View

import com.valvalio.toffaha.mobileapp.util.AppConstants

import org.greenrobot.eventbus.EventBus

object FooterHomeTabClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        EventBus.getDefault().post(AppConstants.HOMETAB)
    }
}
