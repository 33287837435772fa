package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsItem
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequest
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequestModel
import com.valvalio.toffaha.mobileapp.model.walletamount.WalletAmountResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyOrderFragment : BaseFragment(), OnClickListener, OnDialogClickResponse {

    companion object

    private var mActivity: Activity? = null

    var isVerifiedMobile = false
    var isVerifiedMobileBusiness = false

    var isKnetShow = false
    var isCreditCardShow = false
    var isCODShow = false
    var isAmexShow = false
    var isOrderSlotsShow = false

    private var mCurrentProductForRemove: CartDetailsItem? = null


    /**
     * Picks the English or Arabic message and button label from the current language flag and
     * shows the common alert.
     */
    private fun showAlert(p_msg_en: String, p_msg_ar: String, p_btn_en: String,
                          p_btn_ar: String, p_resCode: Int) {

        if (AppConstants.isEnglishLang) {
            showAlertMessage(p_msg_en, p_resCode, p_btn_en)
        } else {
            showAlertMessage(p_msg_ar, p_resCode, p_btn_ar)
        }
    }

    /**
     * Same language choice as showAlert, but shows the delete confirmation dialog.
     */
    internal fun showAlertForDelete(p_msg_en: String, p_msg_ar: String, p_btn_en: String,
                                    p_btn_ar: String, p_resCode: Int) {

        if (AppConstants.isEnglishLang) {
            showAlertMessageDelete(p_msg_en, p_resCode, p_btn_en)
        } else {
            showAlertMessageDelete(p_msg_ar, p_resCode, p_btn_ar)
        }
    }

    /**
     * Shows a confirmation dialog whose second button carries the given label and triggers the
     * cart delete. The first button becomes "No" for the choices listed below.
     */
    private fun showAlertMessageDelete(p_message: String, p_actionChoice: Int, p_actionButton1_lbl: String) {

        // mActivity must be non-null here, or the assertion throws.
        val alertDialog = Dialog(mActivity!!)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.layout_dialog_alert)
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)
        val window = alertDialog.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The window attributes are copied, changed to full width and content height, and then set
        // back, so the dialog spans the screen width and is centred.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(alertDialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = layoutParams

        val tvMessage = alertDialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
        val tvAction1 = alertDialog.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
        val tvAction2 = alertDialog.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView

        tvMessage.text = p_message
        tvAction2.text = p_actionButton1_lbl

        // The "No" button is shown only for the finish, logout and remove-product choices. For
        // every other choice, including no-action, only the confirm button appears.
        if (p_actionChoice != AppConstants.ALERTDIALOG_ACTIONCHOICE_NOACTION) {
            if (p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_FINISHAPP || p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_LOGOUT || p_actionChoice == AppConstants.ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT) {
                tvAction1.text = getString(R.string.no)//"No"
                tvAction1.visibility = View.VISIBLE
            }
        }

        // Confirming deletes mCurrentProductForRemove, which must be set before this dialog is
        // shown, or the non-null assertion throws.
        tvAction2.setOnClickListener(object : OnClickListener {
            override fun onClick(arg0: View) {
                alertDialog.dismiss()
                setDeleteCartAPI(mCurrentProductForRemove!!)
            }
        })

        tvAction1.setOnClickListener { alertDialog.dismiss() }

        alertDialog.show()

    }

    /**
     * Shows the common alert dialog with the given message and action label.
     */

    private fun showAlertMessage(p_message: String, p_actionChoice: Int, p_actionButton1_lbl: String?) {
        val alertDialog = Dialog(mActivity!!)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.layout_dialog_alert)
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)
        val window = alertDialog.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(alertDialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = layoutParams

        val tvAction1 = alertDialog.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
        val tvAction2 = alertDialog.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView
        val tvMessage = alertDialog.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView

        tvMessage.text = p_message
        tvAction1.text = p_actionButton1_lbl

        // These raw codes are compared directly, while showAlertMessageDelete compares against the
        // named AppConstants values.
        if (p_actionChoice != 1000) {
            if (p_actionChoice == 1001 || p_actionChoice == 1002 || p_actionChoice == 1004) {
                AppConstants.isEnglishLang
                // For the listed choices the second button becomes a visible "No" button that only
                // dismisses the dialog.
                tvAction2.text = getString(R.string.no)//"No"
                tvAction2.visibility = View.VISIBLE
            }
        }


        tvAction1.setOnClickListener { alertDialog.dismiss() }

        tvAction2.setOnClickListener { alertDialog.dismiss() }

        alertDialog.show()
    }

    //region Get user wallet amount


    fun getUserWalletAmount() {
        // With no network the call returns at once and every flag keeps its last value.
        if (!BaseActivity.isNetworkAvailable())
            return
        // A missing user id falls back to an empty string, which is sent as is.
        val userId = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!,
            SharedPreferenceUtil.userId, "")

        val userRequestModel = LogoutRequestModel(
            userId,
            AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
            AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
            BaseActivity.getSecureId(BaseActivity.mActivity!!)
        )
        val requestModel = LogoutRequest(AppConstants.get_wallet_amount,
            userRequestModel)

        val mRetrofitInterface = ToffahaApplication.restClient!!.restServices

        val userSelectedAddress = mRetrofitInterface.getWalletAmount(
            requestModel,
            "https://shop.example/admin/rest/server/"
        )

        userSelectedAddress.enqueue(object : Callback<WalletAmountResponse> {
            override fun onResponse(
                call: Call<WalletAmountResponse>,
                response: Response<WalletAmountResponse>
            ) {
                // A response with no body returns here without touching any flag, so the payment
                // and slot flags keep the values from the previous call.
                val wallatAmountResponse = response.body() ?: return
                // Any exception thrown while reading the response or updating views is caught and
                // only printed, so a failure partway leaves earlier flags and views updated and
                // later ones unchanged.
                try {
                    if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, wallatAmountResponse, true)) {
                        val price = wallatAmountResponse.data.walletAmount.toString()
                        val currency: String = getString(R.string.kd)
                        // Each flag is true only when the server sends exactly "1". A null or any
                        // other value clears it.
                        if (wallatAmountResponse.data.mobileVerified != null && wallatAmountResponse.data.mobileVerified == "1") {
                            isVerifiedMobile = true

                        } else {
                            isVerifiedMobile = false
                        }

                        if (wallatAmountResponse.data.isAmexShow != null && wallatAmountResponse.data.isAmexShow == "1") {
                            isAmexShow = true

                        } else {
                            isAmexShow = false
                        }
                        if (wallatAmountResponse.data.isOrderSlotsShow != null && wallatAmountResponse.data.isOrderSlotsShow == "1") {
                            isOrderSlotsShow = true

                        } else {
                            isOrderSlotsShow = false
                        }

                        if (wallatAmountResponse.data.isCODShow != null && wallatAmountResponse.data.isCODShow == "1") {
                            isCODShow = true
                        } else {
                            isCODShow = false
                        }
                        // Slot handling runs before the KNET, card and Amex flags are parsed, so
                        // getDeliverySlots and getAlertMessage see those three flags from the
                        // previous response.
                        if (isOrderSlotsShow) {
                            if (BaseActivity.isSlotSelected()) {
                                // The pre-booked slot row is shown only on step 3, but the time
                                // slot row is hidden on every step once a slot is selected.
                                if (getCurrentStep() == 3) {
                                    requireView().findViewById<LinearLayout>(R.id.linPreBookedSlot)
                                        .visibility = View.VISIBLE
                                }
                                requireView().findViewById<LinearLayout>(R.id.linTimeSlot).visibility =
                                    View.GONE
                            } else {
                                if (AppConstants.isExpressDeliverySelectFromHome) {

                                    Handler().postDelayed({
                                    }, 5000)

                                } else {
                                    requireView().findViewById<LinearLayout>(R.id.linTimeSlot).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.linPreBookedSlot).visibility =
                                        View.GONE

                                    // Delivery slots are fetched only when the selected option
                                    // differs from PICKUP_DELIVERY_OPTION.
                                    if (PICKUP_SELECTED_DELIVERY_OPTION != PICKUP_DELIVERY_OPTION) {
                                        getDeliverySlots()
                                    }
                                }
                            }


                        } else {
                            getAlertMessage(true)
                            requireView().findViewById<LinearLayout>(R.id.linTimeSlot).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.linPreBookedSlot).visibility =
                                View.GONE
                        }

                        if (wallatAmountResponse.data.isKnetShow != null && wallatAmountResponse.data.isKnetShow == "1") {
                            isKnetShow = true
                        } else {
                            isKnetShow = false
                        }

                        if (wallatAmountResponse.data.isCreditCardShow != null && wallatAmountResponse.data.isCreditCardShow == "1") {
                            isCreditCardShow = true
                        } else {
                            isCreditCardShow = false
                        }

                        // The payment rows follow the flags just parsed, so each one is shown or
                        // hidden again on every successful response.
                        if (isKnetShow)
                            requireView().findViewById<LinearLayout>(R.id.linKNETNew).visibility =
                                View.VISIBLE
                        else
                            requireView().findViewById<LinearLayout>(R.id.linKNETNew).visibility =
                                View.GONE

                        if (isCreditCardShow)
                            requireView().findViewById<LinearLayout>(R.id.linCardNew).visibility =
                                View.VISIBLE
                        else
                            requireView().findViewById<LinearLayout>(R.id.linCardNew).visibility =
                                View.GONE
                        if (isAmexShow)
                            requireView().findViewById<LinearLayout>(R.id.linAmex).visibility =
                                View.VISIBLE
                        else
                            requireView().findViewById<LinearLayout>(R.id.linAmex).visibility =
                                View.GONE


                        if (wallatAmountResponse.data.isMobileVerifieds != null && wallatAmountResponse.data.isMobileVerifieds == "1") {
                            isVerifiedMobileBusiness = true
                        } else {
                            isVerifiedMobileBusiness = false
                        }

                        SharedPreferenceUtil.setPreference(
                            mActivity!!,
                            AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                            wallatAmountResponse.data.walletAmount.toString()
                        )
                        // The wallet amount is written to preferences and read back before
                        // display, so the shown value is the stored string parsed as a float,
                        // defaulting to "0" when no value is stored.
                        val strWalletAmount = getString(R.string.kd) + " " + BaseActivity.getDecimalFormat(
                            SharedPreferenceUtil.getPreference(
                                mActivity!!,
                                AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT,
                                "0"
                            ).toFloat()
                        )
                        requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextViewPlus>(R.id.SIWalletPrice).text =
                            strWalletAmount
                        // These run after the flags are set, so they see the values from this
                        // response.
                        getCustomerDetail()
                        paymentGridManage()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }

            // On a network failure nothing is done, so the views and flags stay as they were.
            override fun onFailure(call: Call<WalletAmountResponse>, t: Throwable) {

            }
        })
    }


    //endregion
}
