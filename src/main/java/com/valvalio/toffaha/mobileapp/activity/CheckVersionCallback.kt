/*
 * Handles the version-check reply for a DashboardActivity. A successful reply stores the prepaid
 * and wallet card visibility flags, then shows either an update popup or a stop-order message. The
 * popup's two buttons go to PopupDismissListener and PopupActionListener, which reach the
 * dashboard back through this callback's activity property. A missing body, a rejected status, a
 * thrown exception or a network failure ends without showing anything.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckVersionCallback(val activity: DashboardActivity): Callback<CheckVersionResponse> {

    override fun onResponse(
        call: Call<CheckVersionResponse>,
        response: Response<CheckVersionResponse>
    ) {
        val checkVersionResponse: CheckVersionResponse? = response.body()
        // A reply without a body, such as a non-2xx HTTP response, stops here without touching
        // preferences or the activity.
        if (checkVersionResponse == null) return
        try {
            val cartData = checkVersionResponse.data
            // Only status "0" (compared ignoring case) with a non-null data block counts as
            // success; any other status leaves everything unchanged.
            if (cartData != null && checkVersionResponse.status.equals(
                    "0",
                    ignoreCase = true
                )
            ) {
                val showPrepaidCard = checkVersionResponse.showPrepaidCard
                val showWalletCard = checkVersionResponse.showWalletCard
                // The flags are written through the static BaseActivity.mActivity, not the passed
                // activity; a null mActivity throws here, and the catch below skips everything
                // after it.
                SharedPreferenceUtil.setPreference(
                    BaseActivity.mActivity!!,
                    StaticStrings.KEY_IS_PREPAID_VISIBLE,
                    showPrepaidCard
                )
                SharedPreferenceUtil.setPreference(
                    BaseActivity.mActivity!!,
                    StaticStrings.KEY_IS_WALLET_VISIBLE,
                    showWalletCard
                )
                // Kept on the dashboard so PopupDismissListener can reset it to false when the
                // user declines.
                activity.update_available = cartData!!.updateAvailable
                val stopOrder = cartData!!.stopOrder
                // The update popup takes priority: if updateAvailable and stopOrder are both true,
                // only the popup is shown.
                if (activity.update_available) {
                    val dialog = Dialog(activity)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    if (AppConstants.isEnglishLang) {
                        dialog.setContentView(R.layout.view_move_add_remove)
                    } else {
                        dialog.setContentView(R.layout.view_move_add_remove)
                    }
                    // Neither back nor an outside tap closes the popup, so only its two buttons
                    // close it.
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    val window = dialog.window
                    window!!.attributes.windowAnimations = R.style.AnimationOutIn
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // Copies the current window attributes, including the animation set above,
                    // then changes the copy to full width with content height before assigning it
                    // back.
                    val wmlp = WindowManager.LayoutParams()
                    wmlp.copyFrom(dialog.window!!.attributes)
                    wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
                    wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    window.setGravity(Gravity.CENTER)
                    window.attributes = wmlp
                    val tvMessage: TextView = dialog.findViewById(R.id.tvMessage)
                    val tvCancel: TextView = dialog.findViewById(R.id.tvCancel)
                    val tvLogout: TextView = dialog.findViewById(R.id.tvLogout)
                    if (AppConstants.isEnglishLang) {
                        tvMessage.text = cartData!!.messageEn
                        tvLogout.text = cartData!!.okEn
                        tvCancel.text = cartData!!.cancelEn
                    } else {
                        tvMessage.text = cartData!!.messageAr
                        tvLogout.text = cartData!!.okAr
                        tvCancel.text = cartData!!.cancelAr
                    }
                    // With onlyOk the cancel button is hidden, leaving only the action that opens
                    // the link.
                    if (cartData!!.onlyOk) {
                        tvCancel.visibility = View.GONE
                    } else {
                        tvCancel.visibility = View.VISIBLE
                    }
                    tvCancel.setOnClickListener(PopupDismissListener(this, dialog))
                    tvLogout.setOnClickListener(PopupActionListener(this, dialog, cartData))
                    dialog.show()
                } else if (stopOrder) {
                    // The Arabic message is the default and is swapped for the English one when
                    // the app language is English; a null message throws at msg!! and is only
                    // printed by the catch.
                    var msg: String? = cartData!!.stopOrderMsgAr
                    if (AppConstants.isEnglishLang) {
                        msg = cartData!!.stopOrderMsgEn
                    }
                    BaseActivity.showDailogWithClose(msg!!, activity.onDialogClickResponse!!)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Network failures are ignored: no popup appears and update_available keeps its previous
     * value.
     */
    override fun onFailure(call: Call<CheckVersionResponse>, t: Throwable) {}
}
