/*
 * Shows alert dialogs in the chosen language and fetches the user's wallet amount along with a set
 * of server flags, which then show or hide the time-slot, KNET and card sections of the fragment's
 * view. showAlert and showAlertForDelete pick the _en or _ar strings with isEnglishLang and pass
 * them to two dialog builders that inflate the same alert layout but give its two buttons opposite
 * roles. getUserWalletAmount sends a Retrofit request asynchronously. Its callback turns
 * "1"-valued fields into the public boolean flags, stores the wallet amount in preferences, reads
 * it back to fill the wallet label, and ends by calling getCustomerDetail. The dialog builders and
 * most of the callback dereference mActivity with !!, so it must be set before either runs.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getDecimalFormat
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getSecureId
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isNetworkAvailable
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isValidResponse
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequest
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequestModel
import com.valvalio.toffaha.mobileapp.model.walletamount.WalletAmountResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants.ALERTDIALOG_ACTIONCHOICE_FINISHAPP
import com.valvalio.toffaha.mobileapp.util.AppConstants.ALERTDIALOG_ACTIONCHOICE_LOGOUT
import com.valvalio.toffaha.mobileapp.util.AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION
import com.valvalio.toffaha.mobileapp.util.AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT
import com.valvalio.toffaha.mobileapp.util.AppConstants.get_wallet_amount
import com.valvalio.toffaha.mobileapp.util.AppConstants.isEnglishLang
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil.getPreference
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil.setPreference
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil.userId
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment that acts as its own click listener and dialog-response handler. The six public flags
 * start false and are rewritten only by a successful wallet response.
 */
class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse {
    var isVerifiedMobile = false
    var isCODShow = false
    var isKnetShow = false
    var isOrderSlotsShow = false
    var isCreditCardShow = false
    var isVerifiedMobileBusiness = false

    /**
     * Product that the delete dialog's confirm button passes to setDeleteCartAPI. It must be
     * non-null by the time that button is tapped, or the !! there throws.
     */
    private var mCurrentProductForRemove: CartDetailsItem? = null
    /**
     * Context for every Dialog and for the preference reads and writes. It is dereferenced with
     * !!, so a null value throws at the first dialog or at the preference step of a wallet
     * response.
     */
    private var mActivity: Activity? = null

    /**
     * Only the pair chosen by isEnglishLang is dereferenced. For example, in English mode p_msg_ar
     * and p_btn_ar may be null, but p_msg_en and p_btn_en must not be.
     */
    private fun showAlert(
        p_msg_en: String?,
        p_msg_ar: String?,
        p_btn_en: String?,
        p_btn_ar: String?,
        p_resCode: Int
    ) {
        if (isEnglishLang()) {
            showAlertMessage(p_msg_en!!, p_resCode, p_btn_en!!)
        } else {
            showAlertMessage(p_msg_ar!!, p_resCode, p_btn_ar!!)
        }
    }

    /**
     * Chooses the language the same way as showAlert, but routes to the delete dialog, whose
     * confirm button starts the cart removal.
     */
    fun showAlertForDelete(
        p_msg_en: String?,
        p_msg_ar: String?,
        p_btn_en: String?,
        p_btn_ar: String?,
        p_resCode: Int
    ) {
        if (isEnglishLang()) {
            showAlertMessageDelete(p_msg_en!!, p_resCode, p_btn_en!!)
        } else {
            showAlertMessageDelete(p_msg_ar!!, p_resCode, p_btn_ar!!)
        }
    }

    /**
     * In this dialog Button2 is the confirm button and carries the given label. Button1 becomes
     * the "no" button, and only for the three listed action choices.
     */
    private fun showAlertMessageDelete(
        p_message: String,
        p_actionChoice: Int,
        p_actionButton1_lbl: String
    ) {
        val alertDialog = Dialog(mActivity!!)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.layout_dialog_alert)
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)
        val window = alertDialog.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The animation is set on the window attributes before they are copied, so the fresh
        // params keep it. Width becomes full screen and height wraps the content; nothing takes
        // effect until the params are assigned back to the window.
        val params = WindowManager.LayoutParams()
        params.copyFrom(alertDialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = params
        val Button1 =
            alertDialog.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
        val Button2 =
            alertDialog.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView
        val TextView =
            alertDialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
        TextView.text = p_message
        Button2.text = p_actionButton1_lbl
        // A choice of NOACTION, or any value other than the three listed, leaves Button1 with the
        // visibility it has in the layout. For example, REMOVEPRODUCT gives Button1 the "no" text
        // and makes it visible.
        if (p_actionChoice != ALERTDIALOG_ACTIONCHOICE_NOACTION) {
            when (p_actionChoice) {
                ALERTDIALOG_ACTIONCHOICE_FINISHAPP, ALERTDIALOG_ACTIONCHOICE_LOGOUT, ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT -> {
                    Button1.text = getString(R.string.no)
                    Button1.visibility = View.VISIBLE
                }
            }
        }
        // Dismisses first, then removes mCurrentProductForRemove through setDeleteCartAPI.
        Button2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                alertDialog.dismiss()
                setDeleteCartAPI(mCurrentProductForRemove!!)
            }
        })
        // Cancelling only closes the dialog and leaves the cart as it was.
        Button1.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }

    /**
     * Uses the same window setup as the delete dialog, with the button roles swapped: Button1
     * carries the label and Button2 becomes "no". Both buttons only dismiss, so the action choice
     * decides which buttons are shown and never starts any work.
     */
    private fun showAlertMessage(
        p_message: String,
        p_actionChoice: Int,
        p_actionButton1_lbl: String
    ) {
        val dialogShowAlert = Dialog(mActivity!!)
        dialogShowAlert.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogShowAlert.setContentView(R.layout.layout_dialog_alert)
        dialogShowAlert.setCancelable(true)
        dialogShowAlert.setCanceledOnTouchOutside(true)
        val window = dialogShowAlert.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialogShowAlert.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = params
        val Button1 =
            dialogShowAlert.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
        val Button2 =
            dialogShowAlert.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView
        val TextView =
            dialogShowAlert.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
        TextView.text = p_message
        Button1.text = p_actionButton1_lbl
        // Codes are compared as literal numbers. Only 1001, 1002 or 1004 reveal Button2; 1000 or
        // any other value leaves it as the layout defines it.
        if (p_actionChoice != 1000) {
            when (p_actionChoice) {
                1001, 1002, 1004 -> {
                    isEnglishLang()
                    Button2.text = getString(R.string.no)

                    Button2.visibility = View.VISIBLE
                }
            }
        }
        Button1.setOnClickListener { dialogShowAlert.dismiss() }
        Button2.setOnClickListener { dialogShowAlert.dismiss() }
        dialogShowAlert.show()
    }

    /**
     * Does nothing when offline. The request carries the stored user id (an empty string if none
     * is stored), the constant token and device type, and the secure id. Each read of
     * BaseActivity.mActivity must find it non-null.
     */
    fun getUserWalletAmount() {
        if (isNetworkAvailable()) {
            val customerId =
                getPreference(BaseActivity.mActivity!!, userId, "")
            val walletAmountRequestModel = LogoutRequestModel(
                customerId,
                WS_REQUEST_PARAM_VALUE_APITOKEN,
                WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getSecureId(BaseActivity.mActivity!!)
            )
            // A LogoutRequest is reused as the envelope, with get_wallet_amount as its first
            // argument.
            val walletAmountRequest = LogoutRequest(get_wallet_amount, walletAmountRequestModel)
            val call = ToffahaApplication.restClient!!.restServices
                .getWalletAmount(walletAmountRequest, "https://shop.example/admin/rest/server/")
            // The callback arrives later, possibly after the fragment's view is gone. In that case
            // requireView throws IllegalStateException, which the catch below absorbs.
            call.enqueue(object : Callback<WalletAmountResponse> {
                override fun onResponse(
                    call: Call<WalletAmountResponse>,
                    response: Response<WalletAmountResponse>
                ) {
                    // A null body, as Retrofit returns for unsuccessful HTTP responses, ends the
                    // callback without touching any flag.
                    val walletAmountResponse = response.body() ?: return
                    try {
                        // No flag, view or preference changes unless isValidResponse accepts the
                        // response.
                        if (isValidResponse(BaseActivity.mActivity!!, walletAmountResponse, true)) {
                            val walletPrice =
                                walletAmountResponse.data!!.walletAmount
                                    .toString() + " " + getString(R.string.kd)
                            // Each flag is on only when the server sends "1"
                            if (walletAmountResponse.data!!.mobileVerified != null) {
                                // The comparison is exact string equality, so "true", " 1" or "01"
                                // all leave the flag false.
                                isVerifiedMobile =
                                    walletAmountResponse.data!!.mobileVerified == "1"
                            } else {
                                isVerifiedMobile = false
                            }
                            if (walletAmountResponse.data!!.isOrderSlotsShow != null) {
                                isOrderSlotsShow =
                                    walletAmountResponse.data!!.isOrderSlotsShow == "1"
                            } else {
                                isOrderSlotsShow = false
                            }

                            if (walletAmountResponse.data!!.isCODShow != null) {
                                isCODShow = walletAmountResponse.data!!.isCODShow == "1"
                            } else {
                                isCODShow = false
                            }

                            // isOrderSlotsShow has just been set from this response, so this
                            // branch uses the current value. When slots are shown,
                            // getDeliverySlots runs only if the selected option is not the pickup
                            // option. When slots are hidden, getAlertMessage(true) runs before the
                            // section is hidden.
                            if (isOrderSlotsShow) {
                                requireView().findViewById<LinearLayout>(R.id.linTimeSlot).visibility =
                                    View.VISIBLE
                                if (PICKUP_SELECTED_DELIVERY_OPTION != PICKUP_DELIVERY_OPTION) {
                                    getDeliverySlots()
                                }
                            } else {
                                getAlertMessage(true)
                                requireView().findViewById<LinearLayout>(R.id.linTimeSlot).visibility =
                                    View.GONE
                            }

                            if (walletAmountResponse.data!!.isKnetShow != null) {
                                isKnetShow = walletAmountResponse.data!!.isKnetShow == "1"
                            } else {
                                isKnetShow = false
                            }
                            if (walletAmountResponse.data!!.isCreditCardShow != null) {
                                isCreditCardShow =
                                    walletAmountResponse.data!!.isCreditCardShow == "1"
                            } else {
                                isCreditCardShow = false
                            }

                            // KNET and card visibility follow the flags assigned just above. An
                            // exception earlier in the block leaves both sections as they were.
                            if (isKnetShow) {
                                requireView().findViewById<LinearLayout>(R.id.linKNETNew).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.linKNETNew).visibility =
                                    View.GONE
                            }
                            if (isCreditCardShow) {
                                requireView().findViewById<LinearLayout>(R.id.linCardNew).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.linCardNew).visibility =
                                    View.GONE
                            }

                            // Only the business flag is set here; no view depends on it in this
                            // method.
                            if (walletAmountResponse.data!!.isMobileVerifieds != null) {
                                isVerifiedMobileBusiness =
                                    walletAmountResponse.data!!.isMobileVerifieds == "1"
                            } else {
                                isVerifiedMobileBusiness = false
                            }
                            // The amount is stored as text and then read back with a default of
                            // "0" and parsed with toFloat. For example, 12.5 is stored as "12.5"
                            // and becomes 12.5f for getDecimalFormat. Text that does not parse
                            // throws NumberFormatException, which leaves the label unset and skips
                            // getCustomerDetail.
                            setPreference(
                                mActivity!!,
                                WS_REQUEST_PARAM_WALLETAMOUNT,
                                walletAmountResponse.data!!.walletAmount.toString()
                            )
                            val walletPrice1 =
                                getString(R.string.kd) + " " + getDecimalFormat(
                                    getPreference(
                                        mActivity!!,
                                        WS_REQUEST_PARAM_WALLETAMOUNT,
                                        "0"
                                    ).toFloat()
                                )
                            requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).text =
                                walletPrice1
                            // Runs only when every step above completes without throwing.
                            getCustomerDetail()
                        }
                    } catch (ex: Exception) {
                        // Any view changes made before the exception stay in place; nothing is
                        // rolled back.
                        ex.printStackTrace()
                    }
                }

                // On a transport failure no flag or view is touched, so the values from an earlier
                // response remain.
                override fun onFailure(call: Call<WalletAmountResponse>, t: Throwable) {}
            })
        }
    }

    companion object
}
