/*
 * Close-button handler for the shared alert: it records in memory and in preferences that the user
 * did not continue, closes the dialog and finishes the current activity along with those below it
 * that share its affinity.
 */
package com.valvalio.toffaha.mobileapp

import android.view.View

import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

object ShowDailogWithCloseClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        AppConstants.IS_CONTINUE = false
        SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!,SharedPreferenceUtil.is_continue,false)
        BaseActivity.dialogAlertClose!!.dismiss()
        BaseActivity.dialogAlertClose = null
        BaseActivity.mActivity!!.finishAffinity()
    }

}
