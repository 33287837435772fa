/*
 * Drives the payment and checkout steps of a fragment screen. Tap handlers record the chosen
 * payment method as a string code and update the matching radio views. A promo code is sent to the
 * server and the reply is shown on screen, and the chosen time slot is checked with the server
 * before checkout goes on. The handlers and both network methods read the stored wallet balance or
 * user id from SharedPreferenceUtil, and they share strCurrentPaymentMethod, selectedPromoCode and
 * selectedTimeSlot as fragment state. Every view lookup goes through requireView(), so these
 * methods must run only while the fragment's view exists.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.product.PromocodeRequest
import com.valvalio.toffaha.mobileapp.model.product.PromocodeRequestModel
import com.valvalio.toffaha.mobileapp.model.promocode.PromoCode
import com.valvalio.toffaha.mobileapp.model.promocode.PromocodeResponse
import com.valvalio.toffaha.mobileapp.model.timeslot.CheckOutTimeSlotData
import com.valvalio.toffaha.mobileapp.model.timeslot.CheckOutTimeSlotRequest
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own click listener and as the OnDialogClickResponse passed to
 * BaseActivity.isValidResponse in the time-slot check.
 */
class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    companion object

    /**
     * Must be set before any handler that reads the wallet balance, since each of them
     * force-unwraps it; the two network methods use BaseActivity.mActivity instead.
     */
    var mActivity: Activity? = null
    /**
     * Payment code set by the handlers: 2 for KNET, 6 for card, 3 for wallet when the balance is
     * positive, and 0 when the wallet is turned off; it starts at 0.
     */
    var strCurrentPaymentMethod = "0"
    /**
     * Compared with PICKUP_SELECTED in checkTimeSlotValidation; with the values shown, 0 against
     * 2, the delivery endpoint is chosen.
     */
    private var PICKUP_SELECTED_DELIVERY_OPTION: Int = 0
    private var PICKUP_SELECTED: Int = 2
    /**
     * Starts as a default-constructed TimeSlotOrderSlot; its id and date are what
     * checkTimeSlotValidation sends.
     */
    private var selectedTimeSlot = TimeSlotOrderSlot()

    /**
     * Marks KNET as chosen on its radio button and on both of its label/icon pairs, then passes
     * the stored balance to setWalletAmount with false.
     */
    private fun knetClicked() {
        strCurrentPaymentMethod = "2"
        requireView().findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment).setChecked(true)
        changePaymentSelection(requireView().findViewById<TextViewPlus>(R.id.txtKnet), requireView().findViewById<ImageView>(R.id.imgKnet))
        changePaymentSelection(requireView().findViewById<TextViewPlus>(R.id.tvKNETNew), requireView().findViewById<ImageView>(R.id.imgKNETNew))
        // The balance is stored as a string with a default of 0; a stored value that is not a
        // valid number makes toFloat throw NumberFormatException.
        setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), false)

    }

    /**
     * Same steps as knetClicked for the card option, but only one label/icon pair is updated.
     */
    private fun creditCardClicked() {
        strCurrentPaymentMethod = "6"
        requireView().findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card).setChecked(true)
        changePaymentSelection(requireView().findViewById<TextViewPlus>(R.id.tvCardNew), requireView().findViewById<ImageView>(R.id.imgCardLogo))
        setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), false)

    }

    /**
     * Unlike walletClickedYes, this does not check rbtn_Wallet. The code and views change only
     * when the balance is above zero, so a stored 0 leaves the earlier method code in place.
     */
    private fun walletClicked() {
        if (SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat() > 0.0f) {
            strCurrentPaymentMethod = "3"
            changePaymentSelection(requireView().findViewById<TextViewPlus>(R.id.txtWallet), requireView().findViewById<ImageView>(R.id.imgWallet))
            changePaymentSelection(requireView().findViewById<TextViewPlus>(R.id.tvWalletYesNew), requireView().findViewById<ImageView>(R.id.imgWalletYesNew))
            requireView().findViewById<ImageView>(R.id.imgWalletYesNew).setImageResource(R.drawable.ic_radio_select)
            requireView().findViewById<ImageView>(R.id.imgWalletYesNew).visibility = View.VISIBLE
        }
        // Runs whether or not the balance is positive, so setWalletAmount gets true even for a
        // zero balance.
        setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), true)
    }

    /**
     * Differs from walletClickedNo by also resetting the Yes icon to the unselected drawable and
     * by calling showPromoCodeLayoutOnClickWallet instead of setWalletAmount.
     */
    fun walletNoForLayout() {
        strCurrentPaymentMethod = "0"
        requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).setChecked(false)
        changePaymentSelection(requireView().findViewById<TextViewPlus>(R.id.txtWallet), requireView().findViewById<ImageView>(R.id.imgWallet))
        changePaymentSelection(requireView().findViewById<TextViewPlus>(R.id.tvWalletNoNew), requireView().findViewById<ImageView>(R.id.imgWalletNoNew))
        requireView().findViewById<ImageView>(R.id.imgWalletNoNew).setImageResource(R.drawable.ic_radio_select)
        requireView().findViewById<ImageView>(R.id.imgWalletYesNew).setImageResource(R.drawable.ic_radio_unselect_white)
        requireView().findViewById<ImageView>(R.id.imgWalletNoNew).visibility = View.VISIBLE
        showPromoCodeLayoutOnClickWallet()
    }

    /**
     * Turns the wallet off without a balance check, but leaves the drawable of imgWalletYesNew as
     * it was.
     */
    private fun walletClickedNo() {
        strCurrentPaymentMethod = "0"
        requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).setChecked(false)
        changePaymentSelection(requireView().findViewById<TextViewPlus>(R.id.txtWallet), requireView().findViewById<ImageView>(R.id.imgWallet))
        changePaymentSelection(requireView().findViewById<TextViewPlus>(R.id.tvWalletNoNew), requireView().findViewById<ImageView>(R.id.imgWalletNoNew))
        requireView().findViewById<ImageView>(R.id.imgWalletNoNew).setImageResource(R.drawable.ic_radio_select)
        requireView().findViewById<ImageView>(R.id.imgWalletNoNew).visibility = View.VISIBLE

        setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), true)
    }

    /**
     * Same as walletClicked, plus checking rbtn_Wallet inside the positive-balance branch.
     */
    private fun walletClickedYes() {
        if (SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat() > 0.0f) {
            strCurrentPaymentMethod = "3"
            requireView().findViewById<SIRadioButton>(R.id.rbtn_Wallet).setChecked(true)
            changePaymentSelection(requireView().findViewById<TextViewPlus>(R.id.txtWallet), requireView().findViewById<ImageView>(R.id.imgWallet))
            changePaymentSelection(requireView().findViewById<TextViewPlus>(R.id.tvWalletYesNew), requireView().findViewById<ImageView>(R.id.imgWalletYesNew))
            requireView().findViewById<ImageView>(R.id.imgWalletYesNew).setImageResource(R.drawable.ic_radio_select)
            requireView().findViewById<ImageView>(R.id.imgWalletYesNew).visibility = View.VISIBLE
        }
        setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), true)
    }

    /**
     * Null until a promo code reply passes validation; only getPromoCode and the setter assign it.
     */
    private var selectedPromoCode: PromoCode? = null
    fun getSelectedPromoCode(): PromoCode? {
        return selectedPromoCode
    }

    fun setSelectedPromoCode(selectedPromoCode: PromoCode?) {
        this.selectedPromoCode = selectedPromoCode
    }

    /**
     * Does nothing when the network is unavailable. Otherwise the progress dialog shown here is
     * dismissed on both success and failure, and a failure leaves the promo views and
     * selectedPromoCode unchanged.
     */
    fun getPromoCode(promoCode: String, orderAmount: String) {
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            // The user id falls back to an empty string when none is stored; orderAmount is passed
            // through as given.
            val model = PromocodeRequestModel(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, BaseActivity.getSecureId(BaseActivity.mActivity!!), SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""), promoCode, orderAmount)
            val request = PromocodeRequest(AppConstants.apply_promo_code, model)
            ToffahaApplication.restClient!!.restServices.applyPromoCode(request, "https://api.shop.example/admin/rest/server/").enqueue(object : Callback<PromocodeResponse> {
                override fun onFailure(call: Call<PromocodeResponse>, t: Throwable) {
                    dismissDialog()
                }

                override fun onResponse(call: Call<PromocodeResponse>, response: Response<PromocodeResponse>) {
                    dismissDialog()
                    // A null body, as Retrofit gives for an unsuccessful HTTP status, ends the
                    // callback silently after the dialog is closed.
                    val mPromoCodeResponse = response.body() ?: return
                    try {
                        // Inside the try, a null data field or a view that is gone when the reply
                        // arrives (requireView throws) is caught and only printed, so the promo UI
                        // may stay unchanged.
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, mPromoCodeResponse, true)) {
                            setSelectedPromoCode(mPromoCodeResponse.data!!.promoCode)
                            requireView().findViewById<LinearLayout>(R.id.linPromo).visibility = View.GONE
                            requireView().findViewById<TextViewPlus>(R.id.tvPromoText).visibility = View.VISIBLE
                            // The text shown is message when the app language is English and
                            // messageAr otherwise.
                            if (AppConstants.isEnglishLang()) {
                                requireView().findViewById<TextViewPlus>(R.id.tvPromoText).text = mPromoCodeResponse.message
                            } else {
                                requireView().findViewById<TextViewPlus>(R.id.tvPromoText).text = mPromoCodeResponse.messageAr
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    /**
     * Asks the server whether selectedTimeSlot is still valid and calls callNextLogicForCheckOut
     * only on a validated reply. No dialog is shown, and a failed call does nothing, so checkout
     * simply does not continue.
     */
    fun checkTimeSlotValidation() {
        if (BaseActivity.isNetworkAvailable()) {
            val checkOutTimeSlotData = CheckOutTimeSlotData(AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, BaseActivity.getSecureId(BaseActivity.mActivity!!), selectedTimeSlot.id, selectedTimeSlot.date, SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""))
            // Building a Retrofit Call sends nothing; only the Call left in timeSlotCall after the
            // pickup check is enqueued.
            var timeSlotCall: Call<PromocodeResponse> = ToffahaApplication.restClient!!.restServices.checkOutTimeSlotData(CheckOutTimeSlotRequest(AppConstants.check_time_slot_expire_v2, checkOutTimeSlotData), "https://api.shop.example/admin/rest/server/")
            // Pickup orders are validated against the pickup time-slot endpoint instead
            if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                timeSlotCall = ToffahaApplication.restClient!!.restServices.checkOutTimeSlotData(CheckOutTimeSlotRequest(AppConstants.check_pickup_time_slot_expire, checkOutTimeSlotData), "https://api.shop.example/admin/rest/server/")
            }
            timeSlotCall.enqueue(object : Callback<PromocodeResponse?> {
                override fun onResponse(call: Call<PromocodeResponse?>, response: Response<PromocodeResponse?>) {
                    // A null body stops here without moving on to checkout.
                    val basePojo = response.body() ?: return
                    try {
                        // The fragment itself is passed as the OnDialogClickResponse argument,
                        // unlike in the promo call, which omits it.
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, basePojo, true, this@test)) {
                            callNextLogicForCheckOut()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<PromocodeResponse?>, t: Throwable) {

                }
            })
        }
    }

}
