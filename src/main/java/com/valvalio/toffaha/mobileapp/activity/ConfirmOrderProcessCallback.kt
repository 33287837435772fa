/*
 * Retrofit callback for the order confirmation request made from CheckoutActivity_Old. It closes
 * the shared progress dialog, then branches on the body. A blocked account gets an alert that
 * cannot be cancelled and whose button logs out. Status "0" resets cart and user-type preferences
 * and may open ThankYouActivity. Any other status shows the server message in an alert. Network
 * failures and missing bodies are reported as toasts, while exceptions inside the handling are
 * only logged.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.model.checkout.CheckOutResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles the response of the order confirmation request.
 */
internal class ConfirmOrderProcessCallback
(private val activity: CheckoutActivity_Old) : Callback<CheckOutResponse> {

    /**
     * Callback for a failed retrofit request
     */
    override fun onFailure(call: Call<CheckOutResponse>,
                           t: Throwable) {
        // The progress dialog is closed and the failure is shown to the user.
        BaseActivity.dismissDialog()
        BaseActivity.setToast(t.localizedMessage ?: t.toString())
    }

    /**
     * Callback for successful retrofit network response
     */
    override fun onResponse(call: Call<CheckOutResponse>,
                            response: Response<CheckOutResponse>) {
        BaseActivity.dismissDialog()
        // A missing body, as Retrofit gives for non-2xx responses, is reported and ends here.
        val responseObj = response.body() ?: run {
            BaseActivity.setToast(response.code().toString() + " " + response.message())
            return
        }
        try {
            var status = responseObj.status
            val message = responseObj.message
            val messageAr = responseObj.messageAr

            // The isBlocked check runs before status, so a blocked account takes this path
            // whatever status says.
            if (responseObj.isBlocked.equals("2", ignoreCase = true)) {

                var tvBlock: TextView
                var tvAlertMessage: TextView
                var alertDialog: Dialog? = null
                alertDialog = Dialog(BaseActivity.mActivity!!)
                alertDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                alertDialog!!.setContentView(R.layout.layout_dialog_alert)
                // Back and outside touches cannot close this dialog, so tapping tvBlock, which
                // logs out, is the only way out.
                alertDialog!!.setCancelable(false)
                alertDialog!!.setCanceledOnTouchOutside(false)
                val window = alertDialog!!.window
                window!!.attributes.windowAnimations = R.style.AnimationOutIn
                window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val wlMgr = WindowManager.LayoutParams()
                wlMgr.copyFrom(alertDialog!!.window!!.attributes)
                wlMgr.width = WindowManager.LayoutParams.MATCH_PARENT
                wlMgr.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.setGravity(Gravity.CENTER)
                window.attributes = wlMgr

                tvAlertMessage = alertDialog!!.findViewById(R.id.tvAlertMessage_AlertDialog)
                tvBlock = alertDialog!!.findViewById(R.id.tvBlock)

                val llLayout = alertDialog!!.findViewById<LinearLayout>(R.id.linearLayout2)
                llLayout.visibility = View.GONE
                tvBlock.visibility = View.VISIBLE

                // English uses message, and any other language uses messageAr.
                if (AppConstants.isEnglishLang()) {
                    tvAlertMessage.text = message
                } else {
                    tvAlertMessage.text = messageAr
                }

                tvBlock.setOnClickListener {
                    alertDialog!!.dismiss()
                    activity.logout()
                }

                alertDialog!!.show()

            } else if (status.equals("0", ignoreCase = true)) {

                val msg = activity.getString(R.string.your_order_has_been_placed)
                BaseActivity.setToast(msg)
                val data = responseObj.data    // Order success data
                try {

                    // The stored cart count is reset to "0" once the order is placed.
                    SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.cart_count, "0")

                    // server_user_type defaults to "1" when unset and is copied into the user_type
                    // preference.
                    val server_user_type = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.server_user_type, "1")
                    SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.user_type, server_user_type)

                    if (server_user_type.equals("2", ignoreCase = true)) {
                        // This reads the literal key "user_type"; the guest flag is set only when
                        // that key also holds "2".
                        val user_type = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, "user_type", "1")
                        if (user_type.equals("2", ignoreCase = true)) {
                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "isLoginAsAGuestForRegularUser", true)
                        }
                    } else {
                        // For any server_user_type other than "2", the three phone and profile
                        // flags are cleared.
                        SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "isPhoneVerification", false)
                        SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "isEditProfileUpdated", false)
                        SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "isPhoneVerificationWithSignupOrEditProfile", false)
                    }

                    val order_pdf_link = data.orderPdfLink
                    // ThankYouActivity opens only for a non-empty PDF link; otherwise the user
                    // stays on this activity after the toast.
                    if (order_pdf_link != null && !order_pdf_link.equals("", ignoreCase = true)) {
                        val extras = Bundle()
                        // The Arabic message is stored first and replaced by the English one when
                        // English is the app language, so the key "msg" ends up holding exactly
                        // one of them.
                        extras.putString("msg", messageAr)
                        if (AppConstants.isEnglishLang()) {
                            extras.putString("msg", message)
                        }
                        activity.callAndFinishActivity(ThankYouActivity::class.java, extras)
                    }

                } catch (e: Exception) {
                    // A failure here is only logged, and preferences written before it stay
                    // changed.
                    e.printStackTrace()
                }

            } else {
                // Both button labels are the same OK string, and the action choice asks for no
                // follow-up action.
                val negativeMsg = activity.getString(R.string.ok)
                val positiveMsg = activity.getString(R.string.ok)
                // If message or messageAr is null, !! throws and the outer catch logs it, so no
                // alert appears.
                activity.showAlert(message!!, messageAr!!, negativeMsg, positiveMsg, AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION)
            }

        } catch (e: Exception) {
            // Any other exception is logged without telling the user.
            e.printStackTrace()
        }

    }
}
