/*
 * Continue-button handler for the shared secondary dialog: it closes and clears that dialog, sets
 * IS_CONTINUE to true and then notifies the caller through onContinueClick.
 */
package com.valvalio.toffaha.mobileapp

import android.view.View

import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants

class ShowDailogAnotherClickListener(private val onDailogClickInterface: OnDialogClickResponse?) : View.OnClickListener {
    override fun onClick(v: View?) {
        BaseActivity.dialogMsgAnother!!.dismiss()
        BaseActivity.dialogMsgAnother = null
        AppConstants.IS_CONTINUE = true
        onDailogClickInterface!!.onContinueClick()
    }
}
