/*
 * Handles the payment dialog button: it closes and clears the shared payment dialog, then either
 * finishes the current activity or restarts at the dashboard.
 */
package com.valvalio.toffaha.mobileapp

import android.os.Bundle
import android.view.View

import com.valvalio.toffaha.mobileapp.activity.DashboardActivity

class ShowDailogForPaymentClickListener(private val needToClose: Boolean, private val restartApp: Boolean) : View.OnClickListener {

    override fun onClick(v: View?) {
        BaseActivity.dialogMsgForPayment!!.dismiss()
        BaseActivity.dialogMsgForPayment = null
        // needToClose wins when both flags are true; when both are false, only the dialog closes.
        if (needToClose) {
            BaseActivity.mActivity!!.finish()
        } else if (restartApp) {
            BaseActivity.callActivity(DashboardActivity::class.java, Bundle())
            BaseActivity.setActivityfinishAffinity()
        }
    }
}
