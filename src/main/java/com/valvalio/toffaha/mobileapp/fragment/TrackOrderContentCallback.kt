/*
 * Handles the wallet-history reply requested by the fragment's getTrackOrderContent. It ends the
 * shimmer loading state and reveals the balance section. It then either shows a non-cancelable
 * blocked-account alert, whose button calls the fragment's logout, or appends the returned items
 * to the fragment's listMyOrdersVo and refreshes trackOrderAdaper. Both callback methods dismiss
 * the shimmer, so the loading state started by showShrimmer ends whether the call succeeds or
 * fails.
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
import com.valvalio.toffaha.mobileapp.model.wallet.TransactionWalletHistoryResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TrackOrderContentCallback(private val fragment: TransactionWalletHistoryFragment) : Callback<TransactionWalletHistoryResponse> {

    override fun onResponse(call: Call<TransactionWalletHistoryResponse>, response: Response<TransactionWalletHistoryResponse>) {
        // The balance section is shown even when the body is empty or the account is blocked;
        // it is skipped if the view is gone.
        fragment.dismissShrimmer()
        fragment.view?.findViewById<LinearLayout>(R.id.linBalance)?.visibility=View.VISIBLE
        // Retrofit gives a null body for an unsuccessful reply. That case returns here after the
        // shimmer is stopped and the balance section is shown, so the list is left unchanged.
        val transactionWalletHistoryResponseModel: TransactionWalletHistoryResponse = response.body() ?: return
        try {
            val strStatus: String? = transactionWalletHistoryResponseModel.status
            val strMessage  = transactionWalletHistoryResponseModel.message
            val strMessageArabic  = transactionWalletHistoryResponseModel.messageAr
            // Blocked account: show the message and log out when it is acknowledged
            if(transactionWalletHistoryResponseModel.isBlocked.equals("2",true)){
                val dialog = Dialog(BaseActivity.mActivity!!)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.layout_dialog_alert)
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)

                val window: Window? = dialog.window
                window!!.attributes.windowAnimations = R.style.AnimationOutIn
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                val layoutParams = WindowManager.LayoutParams()
                // Copying the window's current attributes keeps the animation set above, so
                // assigning layoutParams back does not drop it. Only width and height are
                // overridden, so the dialog spans the screen width and wraps its content height.
                layoutParams.copyFrom(dialog.window!!.attributes)
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

                window.setGravity(Gravity.CENTER)
                window.attributes = layoutParams

                val alertMessageText = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
                val tvOk        = dialog.findViewById<TextView>(R.id.tvBlock)
                val linearLayout2        = dialog.findViewById<LinearLayout>(R.id.linearLayout2)
                // Hiding linearLayout2 and showing tvBlock leaves a single acknowledge button in
                // layout_dialog_alert.
                linearLayout2.visibility=View.GONE
                tvOk.visibility=View.VISIBLE

                // The message language follows AppConstants.isEnglishLang, and messageAr is used
                // whenever it is false.
                if(AppConstants.isEnglishLang)
                    alertMessageText.text=strMessage
                else
                    alertMessageText.text=strMessageArabic

                tvOk.setOnClickListener {
                    // The dialog closes first, then fragment.logout runs its own network check;
                    // when offline, the tap only closes the dialog.
                    dialog.dismiss()
                    fragment.logout()
                }

                dialog.show()
            }
            else if (strStatus.equals("0", ignoreCase = true)) {
                // A null listMyOrdersVo or null data throws here and is caught below, so nothing
                // is appended. listMyOrdersVo is created empty in the fragment's onViewCreated.
                fragment.listMyOrdersVo!!.addAll(transactionWalletHistoryResponseModel.data!!)
                if (fragment.trackOrderAdaper != null) {
                    fragment.trackOrderAdaper!!.notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onFailure(call: Call<TransactionWalletHistoryResponse>, t: Throwable) {
        // On failure only the shimmer is ended; the balance section and the list stay as they
        // were.
        fragment.dismissShrimmer()
    }
}
