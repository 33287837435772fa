/*
 * Handles clicks on a checkout screen. Each payment option sets strCurrentPaymentMethod, and some
 * also switch the wallet yes/no radio images and show or hide the promo code panel. The confirm
 * button runs a chain of checks: first the selected address, then the time slot when order slots
 * are shown, then the payment method and the mobile verification flags in
 * callNextLogicForCheckOut. If the business requires a verified mobile and it is not verified,
 * isItRightNumber shows a dialog. From there the user can either open a number-change screen or
 * request an OTP through getOTP, whose valid response opens the verification screen with the
 * returned request id. The click paths share state through the private fields below, and mActivity
 * is dereferenced with !! along several of these paths.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getEditTextValue
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getSecureId
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isNetworkAvailable
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isValidResponse
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.setActivityCalled
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.showToast
import com.valvalio.toffaha.mobileapp.activity.OTPActivity
import com.valvalio.toffaha.mobileapp.activity.OTPVerificationActivity
import com.valvalio.toffaha.mobileapp.activity.PrepaidCardActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.otp.OTPRequestModel
import com.valvalio.toffaha.mobileapp.model.otp.OTPRequestModelData
import com.valvalio.toffaha.mobileapp.model.otp.OTPResponseModel
import com.valvalio.toffaha.mobileapp.model.promocode.PromoCode
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Checkout screen: payment option clicks, wallet and promo code layouts, and the OTP confirmation flow.
class test : BaseFragment(),View.OnClickListener, OnDialogClickResponse{
    companion object

    /**
     * A null address, or one with an empty id, makes confirmation show the address validation
     * toast instead of going further.
     */
    private var selectedCustomerAddress: CustomerAddress? = null
    /**
     * Set to null by hidePromoCodeLayoutOnClickWallet when wallet payment is chosen.
     */
    private var selectedPromoCode: PromoCode? = null
    /**
     * Used only to pick which toast to show for a missing slot: equal to PICKUP_SELECTED gives the
     * pick-up message, any other value gives the delivery message.
     */
    private var PICKUP_SELECTED_DELIVERY_OPTION : Int = 0
    /**
     * Starts as a fresh object rather than null, so confirmation tests the id for null and for
     * zero length, not just the object.
     */
    private var selectedTimeSlot: TimeSlotOrderSlot? = TimeSlotOrderSlot()
    /**
     * "0" means no method is chosen yet; callNextLogicForCheckOut rejects both null and "0", and
     * cashClicked sets "1".
     */
    var strCurrentPaymentMethod: String? = "0"
    var mActivity: Activity? = null
    /**
     * When false, confirm skips the time slot check and calls callNextLogicForCheckOut directly.
     */
    private var isOrderSlotsShow: Boolean = false
    private var isVerifiedMobile: Boolean = false
    /**
     * Only when this is true does checkout look at isVerifiedMobile; when false the mobile check
     * is skipped.
     */
    private var isVerifiedMobileBusiness: Boolean = false
    /**
     * Holds 2, the option value treated as pick-up when choosing the missing-slot toast.
     */
    private var PICKUP_SELECTED: Int = 2
    /**
     * Dispatches by view id. The newer and older payment views call the same helpers, but only
     * some of them also reset the wallet images or show the promo panel again.
     */
    override fun onClick(view: View) {
        when (view.id) {
            //region PAYMENT OPTIONS LISTENER
            R.id.tvCashNew ->{
                cashClicked()
                // Choosing cash here also marks wallet as "No" and shows the promo panel again,
                // undoing what the wallet "Yes" path hid.
                requireView().findViewById<ImageView>(R.id.imgWalletNoNew).setImageResource(R.drawable.ic_radio_select)
                requireView().findViewById<ImageView>(R.id.imgWalletYesNew).setImageResource(R.drawable.ic_radio_unselect_white)
                showPromoCodeLayoutOnClickWallet()
            }
            R.id.tvKnetPayNew ->{
                knetClicked()
                requireView().findViewById<ImageView>(R.id.imgWalletNoNew).setImageResource(R.drawable.ic_radio_select)
                requireView().findViewById<ImageView>(R.id.imgWalletYesNew).setImageResource(R.drawable.ic_radio_unselect_white)
                showPromoCodeLayoutOnClickWallet()
            }
            R.id.tvCreditCardNew ->{
                creditCardClicked()
                // Unlike cash and KNET above, this path leaves the wallet radio images as they
                // are.
                showPromoCodeLayoutOnClickWallet()
            }
            R.id.txtCash ->{
                cashClicked()
            }
            R.id.rlKnetPay_CheckoutFragment ->{
                knetClicked()
                requireView().findViewById<ImageView>(R.id.imgWalletNoNew).setImageResource(R.drawable.ic_radio_select)
                requireView().findViewById<ImageView>(R.id.imgWalletYesNew).setImageResource(R.drawable.ic_radio_unselect_white)
            }
            R.id.rlCreditCard_CheckoutFragment ->{
                creditCardClicked()
            }
            R.id.tvWalletPaymentNew ->{
                walletClicked()
            }
            R.id.tvWalletNoNew ->{
                requireView().findViewById<ImageView>(R.id.imgWalletNoNew).setImageResource(R.drawable.ic_radio_select)
                requireView().findViewById<ImageView>(R.id.imgWalletYesNew).setImageResource(R.drawable.ic_radio_unselect_white)
                showPromoCodeLayoutOnClickWallet()

                // Unchecking rbtn_Wallet before walletClickedNo keeps the radio button in step
                // with the image pair just set.
                requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked = false
                walletClickedNo()
            }
            R.id.tvWalletYesNew ->{
                // The promo code is hidden and cleared first, so a previously entered code is not
                // kept once wallet payment is selected.
                hidePromoCodeLayoutOnClickWallet()

                requireView().findViewById<ImageView>(R.id.imgWalletYesNew).setImageResource(R.drawable.ic_radio_select)
                requireView().findViewById<ImageView>(R.id.imgWalletNoNew).setImageResource(R.drawable.ic_radio_unselect_white)
                // cashClicked runs before walletClicked and sets the method to "1". This lets the
                // wallet choice pass the not-"0" check in callNextLogicForCheckOut.
                cashClicked()
                requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked = true
                walletClicked()

            }
            R.id.imgDeleteCheckout ->{
                // The delete icon simulates a tap on confirm, so it goes through exactly the same
                // validation chain.
                requireView().findViewById<TextViewPlus>(R.id.tvConfirm_CheckoutFragment).performClick()
            }
            //endregion

            //region CONFIRM LISTENER
            R.id.tvConfirm_CheckoutFragment ->{

                // The let block runs only for a non-null address; the trailing ?: shows the same
                // address toast when it is null.
                selectedCustomerAddress?.let {
                    if (it.id.length > 0) {
                        if (isOrderSlotsShow){
                            // A slot id of "" has length 0 and a null id becomes 0 through ?:, so
                            // both cases fall through to the toast branch.
                            if (selectedTimeSlot!=null && selectedTimeSlot?.id!=null && (selectedTimeSlot?.id?.length ?: 0) > 0) {

                                AppConstants.setFromOrder(true)

                                checkTimeSlotValidation()

                            } else {


                                // For example, an option value of 2 shows the pick-up slot
                                // message, while 0 or 1 shows the delivery slot message.
                                if(PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                                    showToast(getString(R.string.validation_pick_up_time_slot))
                                }
                                else {
                                    showToast(getString(R.string.validation_time_slot))
                                }
                            }
                        }else{
                            callNextLogicForCheckOut()
                        }
                    } else {
                        showToast(getString(R.string.validation_address))
                    }
                } ?: showToast(getString(R.string.validation_address))
            }
            //endregion

            R.id.tvAddMoreCheckout ->{
                startActivity(Intent(mActivity!!, PrepaidCardActivity::class.java))
                setActivityCalled()
            }

            // saves the comment entered so far
            2131362907 ->{
                // Uses mActivity!! for the preference context, so it throws if that field was
                // never set.
                SharedPreferenceUtil.setPreference(mActivity!!,"key_saved_comment",getEditTextValue(requireView().findViewById(R.id.edtComment)))
            }

        }
    }

    /**
     * Only makes the two containers visible again; the promo text and the input field stay empty
     * after hidePromoCodeLayoutOnClickWallet.
     */
    fun showPromoCodeLayoutOnClickWallet(){

        requireView().findViewById<LinearLayout>(R.id.linPromotion).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.linPromo).visibility = View.VISIBLE

    }
    /**
     * Clearing the text and the field means that switching back to wallet "No" shows an empty
     * promo entry.
     */
    fun hidePromoCodeLayoutOnClickWallet(){

        selectedPromoCode = null

        requireView().findViewById<LinearLayout>(R.id.linPromotion).visibility = View.GONE
        requireView().findViewById<TextViewPlus>(R.id.tvPromoText).visibility = View.GONE
        requireView().findViewById<TextViewPlus>(R.id.tvPromoText).text = ""
        requireView().findViewById<EditTextPlus>(R.id.edtPromoCode).setText("")
    }

    fun callNextLogicForCheckOut(){
            // For example, "0" shows the payment method toast, while "1" moves on to the
            // verification check.
            if (strCurrentPaymentMethod != null && strCurrentPaymentMethod != "0") {
                // There are three outcomes: flag false goes to the express check, flag true and
                // verified also goes there, and flag true but unverified opens the confirmation
                // dialog.
                if (isVerifiedMobileBusiness){
                    if (isVerifiedMobile)
                        checkExpressDelivery(true,false)
                    else {
                        isItRightNumber()
                    }
                }
                else{
                    checkExpressDelivery(true,false)
                }
            } else {
                showToast(getString(R.string.validation_payment_method))
            }
    }

    fun isItRightNumber(){
        // The dialog is built on BaseActivity.mActivity, while the click handlers below use this
        // fragment's mActivity field.
        val dialog = Dialog(BaseActivity.mActivity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog_otp_alert)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Current attributes are copied before width and height are overridden, so other window
        // settings keep their values when the params are assigned back.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = lp

        val tvTitle = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
        val tvBlock = dialog.findViewById<TextView>(R.id.tvBlock)
        val tvNegBtn = dialog.findViewById<TextView>(R.id.tvAction2_AlertDialog)
        val tvPozBtn = dialog.findViewById<TextView>(R.id.tvAction1_AlertDialog)
        val linButtons = dialog.findViewById<LinearLayout>(R.id.linearLayout2)
        linButtons.visibility = View.VISIBLE
        tvBlock.visibility = View.GONE

        // With a code of "44" and a phone of "7000000", the title reads "+44 7000000".
        tvTitle.text = "+"+AppConstants.selectedCountryCodeAndMobile + " " + getUserObject(mActivity!!).customer!!.mobilePhone!!
        // The positive button opens OTPActivity with type CHANGENUMBER and makes no OTP request
        // here.
        tvPozBtn.setOnClickListener {
            dialog.dismiss()
            val mbleOTPIntent = Intent(mActivity, OTPActivity::class.java)
            mbleOTPIntent.putExtra("code", AppConstants.selectedCountryCodeAndMobile)
            mbleOTPIntent.putExtra("mobile",getUserObject(mActivity!!).customer!!.mobilePhone!!)
            mbleOTPIntent.putExtra("type", AppConstants.CHANGENUMBER)
            startActivity(mbleOTPIntent)
            setActivityCalled()
        }
        // The negative button keeps the current number and requests an OTP for it.
        tvNegBtn.setOnClickListener {
            dialog.dismiss()
            getOTP(getUserObject(mActivity!!).customer!!.mobilePhone!!)
        }
        dialog.show()
    }

    fun getOTP(mobile: String) {
        // Without a network this method returns silently and shows no message.
        if (isNetworkAvailable()) {
            showDialog()
            val wsRequestParamValueApitoken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
            val wsRequestParamValueDevicetype = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val wsRendomString = getSecureId(mActivity!!)
            // Code and number are joined with no "+" or space, so "44" and "7000000" become
            // "447000000", unlike the dialog title.
            val wsRequestMobileString = AppConstants.selectedCountryCodeAndMobile!! + mobile

            val request1 = OTPRequestModelData(wsRequestParamValueApitoken,wsRequestParamValueDevicetype,
                wsRendomString,wsRequestMobileString)
           val request = OTPRequestModel(AppConstants.request_otp,request1)
            val call = ToffahaApplication.restClient!!.restServices.getOTP(request,"https://store.example/admin/rest/server/")
            call.enqueue(object : Callback<OTPResponseModel> {
                override fun onFailure(call: Call<OTPResponseModel>, t: Throwable) {
                    // A failed call only dismisses the progress dialog; the user gets no message
                    // from this method.
                    dismissDialog()

                }

                override fun onResponse(call: Call<OTPResponseModel>, response: Response<OTPResponseModel>) {
                    dismissDialog()
                    // A null body returns after the progress dialog is dismissed, so nothing is
                    // opened.
                    val productResponse = response.body() ?: return
                    // Exceptions here, such as a null data field hitting !!, are caught and only
                    // logged.
                    try {
                        if (isValidResponse(mActivity!!, productResponse, true)) {

                            val requestId = productResponse.data!!.requestId
                            val mblOTPIntent = Intent(mActivity, OTPVerificationActivity::class.java)
                            mblOTPIntent.putExtra("requestId", requestId)
                            mblOTPIntent.putExtra("code", AppConstants.selectedCountryCodeAndMobile)
                            mblOTPIntent.putExtra("mobile",mobile)
                            // CHECKOUTOTP marks this as the checkout verification, unlike the
                            // CHANGENUMBER type sent from the dialog's positive button.
                            mblOTPIntent.putExtra("type", AppConstants.CHECKOUTOTP)
                            startActivity(mblOTPIntent)
                            setActivityCalled()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

            })
        }
    }


    /**
     * Sets the method to "1" and marks cash in both the older and the newer payment layouts, so
     * the two stay in step.
     */
    private fun cashClicked() {
        strCurrentPaymentMethod = "1"
        requireView().findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_CheckoutFragment).isChecked = true
        changePaymentSelection(requireView().findViewById(R.id.txtCash), requireView().findViewById(R.id.imgCash))
        changePaymentSelection(requireView().findViewById(R.id.tvCashNew), requireView().findViewById(R.id.imgCashNew))
        try {
            // The stored wallet amount, defaulting to "0", is turned into a Float. A non-numeric
            // value throws, gets caught and logged, and setWalletAmount is then not called.
            setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toString().toFloat() ,false)
        }
        catch (ex:Exception){
            ex.printStackTrace()
        }
    }




}
