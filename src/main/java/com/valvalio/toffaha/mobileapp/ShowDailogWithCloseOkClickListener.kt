/*
 * OK-button counterpart of the close handler: it closes and clears the shared alert dialog, sets
 * the continue flag to true in memory and in preferences, then calls onContinueClick.
 */
package com.valvalio.toffaha.mobileapp

import android.view.View

import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

class ShowDailogWithCloseOkClickListener(private val onDailogClickInterface: OnDialogClickResponse?) : View.OnClickListener {

    override fun onClick(v: View?) {
        BaseActivity.dialogAlertClose!!.dismiss()
        BaseActivity.dialogAlertClose = null
        AppConstants.IS_CONTINUE = true
        SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!,SharedPreferenceUtil.is_continue,true)
        // Runs last, so the listener sees the flag already stored.
        onDailogClickInterface!!.onContinueClick()
    }
}
