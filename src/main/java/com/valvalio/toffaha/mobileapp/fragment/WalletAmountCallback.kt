/*
 * Handles the wallet-amount reply requested by the fragment's getWallet. A blocked account gets
 * the same non-cancelable alert as the history callback, and its button closes the alert and calls
 * the fragment's logout. Otherwise, a reply accepted by BaseActivity.isValidResponse writes the
 * amount, with the R.string.kd suffix, into txt_TotalAmount. It also reveals the prepaid section
 * when the amount is under 5. Unlike TrackOrderContentCallback, it does not touch the shimmer or
 * the balance section.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.walletamount.WalletAmountResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletAmountCallback(private val fragment: TransactionWalletHistoryFragment) : Callback<WalletAmountResponse> {

    override fun onResponse(call: Call<WalletAmountResponse>, response: Response<WalletAmountResponse>) {

        // A null body, as Retrofit gives for an unsuccessful reply, leaves the amount text and the
        // prepaid section unchanged.
        val walletAmountResponse = response.body() ?: return
        try {
            val strStatus: String? = walletAmountResponse.status
            val strMessage = walletAmountResponse.message
            val strMessageArabic = walletAmountResponse.messageAr

            // Blocked account: show the message and log out when it is acknowledged
            if (walletAmountResponse.isBlocked.equals("2", true)) {
                val dialog = Dialog(BaseActivity.mActivity!!)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.layout_dialog_alert)
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)

                val window: Window? = dialog.window
                window!!.attributes.windowAnimations = R.style.AnimationOutIn
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                val layoutParams = WindowManager.LayoutParams()
                // Copying the current attributes keeps the AnimationOutIn animation when
                // layoutParams is assigned back; only width and height are replaced.
                layoutParams.copyFrom(dialog.window!!.attributes)
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

                window.setGravity(Gravity.CENTER)
                window.attributes = layoutParams

                val alertMessageText = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                val tvOk = dialog.findViewById<TextView>(R.id.tvBlock)

                val linearLayout2 = dialog.findViewById<LinearLayout>(R.id.linearLayout2)
                linearLayout2.visibility = View.GONE
                tvOk.visibility = View.VISIBLE

                if (AppConstants.isEnglishLang)
                    alertMessageText.text = strMessage
                else
                    alertMessageText.text = strMessageArabic

                tvOk.setOnClickListener {
                    dialog.dismiss()
                    fragment.logout()
                }
                dialog.show()
            } else {
                if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, walletAmountResponse, true)) {
                    // A low balance shows the prepaid section
                    if (walletAmountResponse.data.walletAmount !== null && walletAmountResponse.data.walletAmount!!.toDouble() < 5) {
                        val linPrepaid: LinearLayout = fragment.requireView().findViewById(R.id.linPrepaid)
                        linPrepaid.visibility = View.VISIBLE
                    }
                    // A null walletAmount skips the check above but throws here. That case and a
                    // missing view from requireView are both caught below, so the label keeps its
                    // previous text. An amount of 12.5 becomes "12.5", a space, then the kd
                    // string.
                    val strAmount = walletAmountResponse.data.walletAmount!!.toString() + " " + fragment.getString(R.string.kd)
                    val textWalletAmount :TextViewPlus= fragment.requireView().findViewById(R.id.txt_TotalAmount)
                    textWalletAmount.text = strAmount
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * On failure the screen keeps its current amount and prepaid state, and the call is not
     * retried.
     */
    override fun onFailure(call: Call<WalletAmountResponse>, t: Throwable) {


    }
}
