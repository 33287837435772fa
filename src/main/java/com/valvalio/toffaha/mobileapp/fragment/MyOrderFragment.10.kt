package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.OTPActivity
import com.valvalio.toffaha.mobileapp.activity.OTPVerificationActivity
import com.valvalio.toffaha.mobileapp.activity.PrepaidCardActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.otp.OTPRequestModel
import com.valvalio.toffaha.mobileapp.model.otp.OTPRequestModelData
import com.valvalio.toffaha.mobileapp.model.otp.OTPResponseModel
import com.valvalio.toffaha.mobileapp.model.promocode.PromoCode
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import kotlinx.android.synthetic.main.fragment_my_order.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    companion object

    var mActivity: Activity? = null
    private var selectedCustomerAddress: CustomerAddress? = null
    private var selectedPromoCode: PromoCode? = null
    private var selectedTimeSlot: TimeSlotOrderSlot? = null

    private var PICKUP_SELECTED_DELIVERY_OPTION = 0
    private var PICKUP_SELECTED = 2
    private var isOrderSlotsShow = false
    private var isExpressDelivery = false
    private var isExpressDeliveryAvailable = false
    private var isVerifiedMobile = false
    private var isVerifiedMobileBusiness = false

    var strCurrentPaymentMethod: String? = BaseActivity.PAY_METHOD_NONE

    override fun onClick(view: View) {
        when (view.id) {
            R.id.edtComment -> {
                SharedPreferenceUtil.setPreference(
                    mActivity!!,
                    "key_saved_comment",
                    BaseActivity.getEditTextValue(edtComment)
                )
            }

            R.id.viewPointTextMore -> {
                startActivity(Intent(mActivity!!, PrepaidCardActivity::class.java))
                BaseActivity.setActivityCalled()
            }
            // Forwards the click to the confirm button
            2131362555 -> {
                // Clicking this view has the same effect as tapping the confirm button, so both go
                // through one validation path.
                tvConfirm_CheckoutFragment.performClick()
            }
            R.id.tvConfirm_CheckoutFragment -> {
                // An address must be chosen and have a non-empty id before any delivery or payment
                // check runs; otherwise only the address toast is shown.
                if (selectedCustomerAddress != null && selectedCustomerAddress!!.id.isNotEmpty()) {
                    // Express delivery bypasses time slot selection, but only when it is both
                    // available and chosen; either flag alone falls through to the slot check.
                    if (isExpressDeliveryAvailable && isExpressDelivery) {
                        callNextLogicForCheckOut()
                    } else if (isOrderSlotsShow) {
                        // The slot's id is checked for null before isNotEmpty because a selected
                        // slot can still carry a null id.
                        if (selectedTimeSlot != null && selectedTimeSlot!!.id != null && selectedTimeSlot!!.id.isNotEmpty()) {
                            // This flag is set before the time slot validation so that later steps
                            // know the check started from the order screen.
                            AppConstants.fromOrder = true
                            checkTimeSlotValidation()
                        } else {
                            // The validation message depends on the delivery option: pickup asks
                            // for a pickup time slot, anything else for a delivery time slot.
                            if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                                BaseActivity.showToast(getString(R.string.validation_pick_up_time_slot))
                            } else {
                                BaseActivity.showToast(getString(R.string.validation_time_slot))
                            }

                        }
                    } else {
                        // When no order slots are shown, checkout continues without a time slot.
                        callNextLogicForCheckOut()
                    }
                } else {
                    BaseActivity.showToast(getString(R.string.validation_address))
                }
            }
            R.id.imgWalletYesNew -> {
                // The promo layout is hidden before cash and wallet are applied, so the promo code
                // is already cleared when the wallet is selected.
                hidePromoCodeLayoutOnClickWallet()
                imgWalletYesNew.setImageResource(R.drawable.ic_radio_select)
                imgWalletNoNew.setImageResource(R.drawable.ic_radio_unselect_white)
                // cashClicked runs before walletClicked, so the cash selection is set first and
                // the wallet step comes last.
                cashClicked()
                rbtn_Wallet.isChecked = true
                walletClicked()
            }
            R.id.imgWalletNoNew -> {
                imgWalletNoNew.setImageResource(R.drawable.ic_radio_select)
                imgWalletYesNew.setImageResource(R.drawable.ic_radio_unselect_white)
                showPromoCodeLayoutOnClickWallet()
                rbtn_Wallet.isChecked = false
                walletClickedNo()
            }
            R.id.rbtn_Cash -> {
                cashClicked()
            }

            R.id.imgKnetNew -> {
                knetClicked()
                imgWalletNoNew.setImageResource(R.drawable.ic_radio_select)
                imgWalletYesNew.setImageResource(R.drawable.ic_radio_unselect_white)
                showPromoCodeLayoutOnClickWallet()
            }
            R.id.rbtn_Credit_Card_Knet -> {
                knetClicked()
                imgWalletNoNew.setImageResource(R.drawable.ic_radio_select)
                imgWalletYesNew.setImageResource(R.drawable.ic_radio_unselect_white)
            }
            R.id.imgAmexNew -> {
                amexClicked()
                imgWalletNoNew.setImageResource(R.drawable.ic_radio_select)
                imgWalletYesNew.setImageResource(R.drawable.ic_radio_unselect_white)
                showPromoCodeLayoutOnClickWallet()
            }
            R.id.imgCashNew -> {
                cashClicked()
                imgWalletNoNew.setImageResource(R.drawable.ic_radio_select)
                imgWalletYesNew.setImageResource(R.drawable.ic_radio_unselect_white)
                showPromoCodeLayoutOnClickWallet()
            }
            R.id.creditCardNew -> {
                creditCardClicked()
                showPromoCodeLayoutOnClickWallet()
            }
            R.id.rbtn_Credit_Card_Credit -> {
                creditCardClicked()
            }
            R.id.rbtn_Wallet -> {
                walletClicked()
            }

        }
    }


    fun showPromoCodeLayoutOnClickWallet() {
        linPromotion.visibility = View.VISIBLE
        linPromo.visibility = View.VISIBLE
    }

    /**
     * Choosing the wallet clears any chosen promo code and its input, so a promo code is never
     * kept together with wallet payment.
     */
    fun hidePromoCodeLayoutOnClickWallet() {
        selectedPromoCode = null
        linPromotion.visibility = View.GONE
        tvPromoText.visibility = View.GONE
        tvPromoText.text = ""
        edtPromoCode.setText("")
    }

    /**
     * Checks that a payment method is chosen and, where required, that the mobile number
     * is verified before continuing the checkout.
     */
    fun callNextLogicForCheckOut() {
        // A null payment method gives null here, not false, so it is handled like PAY_METHOD_NONE
        // and shows the payment dialog.
        if (strCurrentPaymentMethod?.equals(BaseActivity.PAY_METHOD_NONE) == false) {
            when {
                // Mobile verification is required only when isVerifiedMobileBusiness is set;
                // otherwise checkout goes straight to the express delivery check.
                isVerifiedMobileBusiness -> {
                    if (isVerifiedMobile) {
                        checkExpressDelivery(true, false)
                    } else {
                        // An unverified number first goes through the confirmation dialog, which
                        // leads to either changing the number or requesting an OTP.
                        isItRightNumber()
                    }
                }
                else -> {
                    checkExpressDelivery(true, false)
                }
            }
        } else {
            BaseActivity.showDailogForPayment(
                getString(R.string.validation_payment_method),
                R.drawable.choose_payment,
                false,
                false
            )
        }
    }

    fun isItRightNumber() {
        val isItRightDialog = Dialog(BaseActivity.mActivity!!)
        isItRightDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        isItRightDialog.setContentView(R.layout.layout_dialog_otp_alert)
        // The dialog can only be closed through its two buttons, not by back press or an outside
        // touch.
        isItRightDialog.setCancelable(false)
        isItRightDialog.setCanceledOnTouchOutside(false)
        val window = isItRightDialog.window
        val wlp = window!!.attributes
        wlp.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = WindowManager.LayoutParams()
        // The current window attributes are copied first so that only width and height are changed
        // when they are set back.
        lp.copyFrom(isItRightDialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = lp

        val tvTitle =
            isItRightDialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
        val tvBlock =
            isItRightDialog.findViewById<TextView>(R.id.tvBlock)
        val tvAction2 =
            isItRightDialog.findViewById<TextView>(R.id.tvAction2_AlertDialog)
        val tvAction1 =
            isItRightDialog.findViewById<TextView>(R.id.tvAction1_AlertDialog)
        val linearLayout =
            isItRightDialog.findViewById<LinearLayout>(R.id.linearLayout2)

        linearLayout.visibility = View.VISIBLE
        tvBlock.visibility = View.GONE
        val code = AppConstants.selectedCountryCodeAndMobile
        val phone = getUserObject(mActivity!!).customer!!.mobilePhone!!.toString()
        // The dialog shows the number as "+<code> <phone>", for example "+965 12345678" when the
        // code is 965.
        tvTitle.text = "+" + code + " " + phone
        // The first button opens OTPActivity in change-number mode, passing the current code and
        // number.
        tvAction1.setOnClickListener {
            isItRightDialog!!.dismiss()
            val intent = Intent(mActivity, OTPActivity::class.java)
            intent.putExtra("code", AppConstants.selectedCountryCodeAndMobile)
            intent.putExtra(
                "mobile",
                getUserObject(mActivity!!).customer!!.mobilePhone!!.toString()
            )
            intent.putExtra("type", AppConstants.CHANGENUMBER)
            startActivity(intent)
            BaseActivity.setActivityCalled()
        }

        // The second button accepts the shown number and requests an OTP for it.
        tvAction2.setOnClickListener {
            isItRightDialog!!.dismiss()
            getOTP(getUserObject(mActivity!!).customer!!.mobilePhone!!.toString())
        }

        isItRightDialog.show()
    }

    fun getOTP(mobile: String) {
        // Without a network the call is skipped silently and no message is shown.
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            val strApiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
            val strDeviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val strSecureId = BaseActivity.getSecureId(mActivity!!)
            // The number sent is the country code followed directly by the mobile number with no
            // separator, for example "965" + "12345678" gives "96512345678".
            val strFullMobile = AppConstants.selectedCountryCodeAndMobile!! + mobile
            val requestData = OTPRequestModelData(
                strApiToken,
                strDeviceType,
                strSecureId,
                strFullMobile
            )
            val requestModel =
                OTPRequestModel(AppConstants.request_otp, requestData)
            val apiInterface = ToffahaApplication.restClient!!.restServices
            apiInterface.getOTP(requestModel, "https://api.example/admin/rest/server/")
                .enqueue(object : Callback<OTPResponseModel> {
                    override fun onFailure(
                        call: Call<OTPResponseModel>,
                        t: Throwable
                    ) {
                        // On failure the progress dialog is dismissed and nothing else happens;
                        // the user stays on checkout.
                        dismissDialog()
                    }

                    override fun onResponse(
                        call: Call<OTPResponseModel>,
                        response: Response<OTPResponseModel>
                    ) {
                        dismissDialog()
                        // An empty body ends the callback after the progress dialog has already
                        // been dismissed.
                        val responseModel = response.body() ?: return
                        try {
                            if (BaseActivity.isValidResponse(
                                    mActivity!!,
                                    responseModel,
                                    true
                                )
                            ) {
                                val data = responseModel.data
                                val intent = Intent(
                                    mActivity,
                                    OTPVerificationActivity::class.java
                                )
                                // The request id from the response goes to the verification screen
                                // along with the number; the mobile passed on has no country code.
                                intent.putExtra("requestId", data!!.requestId)
                                intent.putExtra(
                                    "code",
                                    AppConstants.selectedCountryCodeAndMobile
                                )
                                intent.putExtra("mobile", mobile)
                                intent.putExtra("type", AppConstants.CHECKOUTOTP)
                                startActivity(intent)
                                BaseActivity.setActivityCalled()
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        }
    }
}
