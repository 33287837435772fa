package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.api.RestClient
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequest
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequestModel
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyCartFragment : BaseFragment(), View.OnClickListener {

    companion object

    /* Variables */
    var mActivity: Activity? = null
    var mTotalCartAmount: Float = 0f
    private var deliveryCharges: String? = "0"

    var strCurrentPaymentMethod = "0"

    private fun knetClicked() {
        // Payment method codes are kept as strings: "2" KNET, "3" wallet, "6" credit card, "0"
        // before any choice.
        strCurrentPaymentMethod = "2"
        // view!! throws if called after the view is destroyed; these handlers assume the fragment
        // view exists.
        view!!.findViewById<SIRadioButton>(R.id.rbtnViaKnet_CheckoutFragment)!!.isChecked = true
        changePaymentSelection(view!!.findViewById<TextViewPlus>(R.id.txtKnet)!!, view!!.findViewById<ImageView>(R.id.imgKnet)!!)
        changePaymentSelection(view!!.findViewById<TextViewPlus>(R.id.tvKNETNew)!!, view!!.findViewById<ImageView>(R.id.imgKNETNew)!!)
        // Passing false recomputes the wallet display without selecting the wallet for payment.
        setWalletAmount(SharedPreferenceUtil.getPreference(mActivity as Context, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), false)
    }

    private fun creditCardClicked() {
        strCurrentPaymentMethod = "6"
        view!!.findViewById<SIRadioButton>(R.id.rbtnCashOnDelivery_Card)!!.isChecked = true
        changePaymentSelection(view!!.findViewById<TextViewPlus>(R.id.txtCreditCard)!!, view!!.findViewById<ImageView>(R.id.imgCreditCard)!!)
        setWalletAmount(SharedPreferenceUtil.getPreference(mActivity as Context, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), false)
    }

    private fun walletClicked() {
        // Wallet is only selectable with a positive stored balance; the stored value is a string,
        // so a non-numeric value throws NumberFormatException here.
        if (SharedPreferenceUtil.getPreference(mActivity as Context, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat() > 0) {
            strCurrentPaymentMethod = "3"
            view!!.findViewById<SIRadioButton>(R.id.rbtn_Wallet)!!.isChecked = true
            changePaymentSelection(view!!.findViewById<TextViewPlus>(R.id.txtWallet)!!, view!!.findViewById<ImageView>(R.id.imgWallet)!!)
            changePaymentSelection(view!!.findViewById<TextViewPlus>(R.id.tvWalletYesNew)!!, view!!.findViewById<ImageView>(R.id.imgWalletYesNew)!!)
            view!!.findViewById<ImageView>(R.id.imgWalletYesNew).setImageResource(R.drawable.ic_radio_select)

            view!!.findViewById<ImageView>(R.id.imgWalletYesNew).visibility = View.VISIBLE
        }
        // Runs even when the wallet balance is zero or less and the wallet was not selected; a
        // true result switches the method to cash via cashClicked().
        if (setWalletAmount(SharedPreferenceUtil.getPreference(mActivity as Context, AppConstants.WS_REQUEST_PARAM_WALLETAMOUNT, "0").toFloat(), true)) {
            cashClicked()
        }
    }


    /**
     * method to fetch customer details
     * */
    fun getCustomerDetail() {
        if (BaseActivity.isNetworkAvailable()) {
            // Logged-in users are identified by their saved user id, guests by the device secure
            // id; both use the same token and device type.
            val customerdetail: CustomerDetailsRequestModel = if (BaseActivity.isLogined()) {
                CustomerDetailsRequestModel(SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE)
            } else {
                CustomerDetailsRequestModel(BaseActivity.getSecureId(mActivity as Context), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE)
            }
            val loginrequest = CustomerDetailsRequest(AppConstants.get_customer_detail, customerdetail)
            val restClient: RestClient? = ToffahaApplication.restClient
            restClient!!.getRestServices().getCustomerDetail(
                    loginrequest, "https://store.example/admin/rest/server/").enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    // A response with no body (HTTP error, or an empty body) ends here silently;
                    // onFailure also does nothing, so a failed fetch leaves the previous wallet
                    // and totals in place.
                    val mLoginResponse = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(mActivity as Context, mLoginResponse, true)) {
                            val mData = mLoginResponse.data
                            if (mData != null) {
                                val customer = mData.customer
                                mData.customerAddressList

                                // Cleared once fresh details arrive, marking that the profile or
                                // address change made at checkout has been picked up.
                                SharedPreferenceUtil.setPreference(mActivity as Context, SharedPreferenceUtil.isCheckoutEditProfileAddUpdate, false)
                                // Parsing toString() of a null walletAmount gives "null", which
                                // throws NumberFormatException; the catch below swallows it, so
                                // nothing after this line runs and the stored wallet amount stays
                                // unchanged.
                                val amount = java.lang.Float.parseFloat(customer?.walletAmount.toString())
                                SharedPreferenceUtil.setPreference(mActivity as Context, SharedPreferenceUtil.wallet_amount, amount.toString())
                                // Delivery charges are reset to "0" on every successful fetch, so
                                // the total shown equals the cart amount, e.g. 12.5 cart + 0
                                // delivery shows 12.5 formatted.
                                deliveryCharges = "0"
                                view!!.findViewById<TextViewPlus>(R.id.tvDeliveryCharges).text = getString(R.string.delivery_charges) + " " + deliveryCharges + " " + getString(R.string.kd)
                                val delivery: Float = deliveryCharges!!.toFloat()
                                view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_DeliveryCharges).text = "" + BaseActivity.getDecimalFormat(delivery.toDouble()) + ""
                                val mTotal = mTotalCartAmount + deliveryCharges!!.toFloat()
                                view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = "" + BaseActivity.getDecimalFormat(mTotal.toDouble()) + ""

                                //SetWallet Amount Section
                                setWalletAmount(SharedPreferenceUtil.getPreference(mActivity as Context, SharedPreferenceUtil.wallet_amount, "0").toFloat(), false)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {}

            })
        }
    }

}
