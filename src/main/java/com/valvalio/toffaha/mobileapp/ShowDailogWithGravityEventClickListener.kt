/*
 * Works like the plain gravity-dialog handler, but after closing the dialog it posts the string
 * event add_address on the default EventBus.
 */
package com.valvalio.toffaha.mobileapp

import android.view.View

import org.greenrobot.eventbus.EventBus

object ShowDailogWithGravityEventClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        BaseActivity.dialogMsgWithGravity!!.dismiss()
        BaseActivity.dialogMsgWithGravity = null
        EventBus.getDefault().post("add_address")
    }
}
