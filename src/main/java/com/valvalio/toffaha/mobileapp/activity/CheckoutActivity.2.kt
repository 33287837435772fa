package com.valvalio.toffaha.mobileapp.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequest
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequestModel
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckoutActivity : BaseActivity(), View.OnClickListener {
    private var showWalletCard: String = ""
    private var mTotalCartAmount: Float = 0f
    private var selectedCustomerAddress: CustomerAddress? = null
    private var deliveryCharges: String = "0"
    var strCurrentPaymentMethod = "0"
    var walletAmount = ""
    private var addressId: String? = null

    private fun makePayment() {
        // A guest is sent to login first; the flag is cleared so that returning is not treated as
        // coming back from profile editing.
        if (!SharedPreferenceUtil.getPreference(mActivity!!, "SP_UserLoggedInStatus", false)) {
            SharedPreferenceUtil.setPreference(mActivity!!, "SP_BackFromEditProfileToCheckout", false)
            startActivity(Intent(mActivity!!, LoginActivity::class.java))
            setActivityCalled()
        } else {
            // "0" means no payment method has been chosen yet.
            if(strCurrentPaymentMethod.equals("0", ignoreCase = true)) {
                showAlert(getString(R.string.alert_paymentmethodnotselected), getString(R.string.alert_paymentmethodnotselected), getString(R.string.ok), getString(R.string.ok), 1000)
            } else {
                val isWalletLayoutVisible = findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked
                // The wallet flow is only taken when the wallet option is both checked and enabled
                // by showWalletCard being "1"; otherwise the normal minimum-order checkout runs.
                if(!isWalletLayoutVisible || !TextUtils.equals(showWalletCard.toString(),"1")){
                    setMinOrderCheckout()
                } else {
                    getCheckVersion(true)
                }
            }
        }
    }

    fun getCustomerDetail() {
        if (isNetworkAvailable()) {
            var mRequestModel: CustomerDetailsRequestModel
            // Logged-in users are looked up by stored user ID, guests by the device secure ID.
            mRequestModel = if (isLogined()) {
                CustomerDetailsRequestModel(SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE)
            } else {
                CustomerDetailsRequestModel(getSecureId(mActivity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE)
            }
            val mCustomerDetailsRequest = CustomerDetailsRequest(AppConstants.get_customer_detail, mRequestModel)

            ToffahaApplication.getRestClient()!!.getRestServices().getCustomerDetail(mCustomerDetailsRequest, "https://store.example/admin/rest/server/").enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    var wallet_amount: String
                    // A null body (error status or empty reply) ends the callback quietly; nothing
                    // on screen is updated.
                    val mLoginResponse = response.body() ?: return
                    try {
                        if (isValidResponse(mActivity!!, mLoginResponse, true)) {
                            val mLoginResponseData = mLoginResponse.data
                            if (mLoginResponseData != null) {
                                val nCustomerData = mLoginResponseData.customer
                                val mAvailableCustomerAddressList = mLoginResponseData.getCustomerAddressList()
                                SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.isCheckoutEditProfileAddUpdate, false)
                                wallet_amount = nCustomerData.walletAmount
                                // Round-tripping through Float normalises the text, e.g. "5"
                                // becomes "5.0"; a non-numeric value throws here and the catch
                                // below skips every later step.
                                wallet_amount = wallet_amount.toFloat().toString()
                                SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.wallet_amount, wallet_amount.toFloat().toString())
                                if (mAvailableCustomerAddressList != null && mAvailableCustomerAddressList.size > 0) {
                                    val nAddressTable = AddressTable(this@CheckoutActivity)
                                    // The local address table is replaced wholesale by the server
                                    // list, so rows removed on the server do not survive.
                                    if (nAddressTable.selectData().size > 0) {
                                        nAddressTable.deleteAll()
                                    }
                                    for (i in 0 until mAvailableCustomerAddressList.size) {
                                        nAddressTable.insert(mAvailableCustomerAddressList[i])
                                    }
                                    val nAddAddressList = ArrayList<CustomerAddress>()
                                    // Only the address whose ID matches addressId is picked; with
                                    // no match, selectedCustomerAddress keeps its earlier value
                                    // and may still be null.
                                    nAddAddressList.addAll(nAddressTable.selectData(AddressTable.ID + "='" + addressId + "'"))
                                    if (nAddAddressList.size > 0) {
                                        selectedCustomerAddress = nAddAddressList[0]
                                    }
                                    // If no address was ever selected this throws, and the catch
                                    // below leaves charges, totals and the address list
                                    // unrendered.
                                    deliveryCharges = selectedCustomerAddress!!.deliveryCharges
                                    findViewById<TextViewPlus>(R.id.tvDeliveryCharges).text = "${getString(R.string.delivery_charges)} $deliveryCharges ${getString(R.string.kd)}"

                                    findViewById<TextViewPlus>(R.id.txt_Checkout_DeliveryCharges).text = "${getDecimalFormat(deliveryCharges.toFloat().toDouble())}"

                                    // Total shown before wallet use, e.g. cart 10.5 plus delivery
                                    // 1.25 gives 11.75.
                                    val mTotalAmount = mTotalCartAmount + deliveryCharges.toFloat()
                                    findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = "${getDecimalFormat(mTotalAmount.toDouble())}"
                                    // The wallet is re-applied from the value stored just above,
                                    // so the total line reflects the new delivery charges.
                                    setWalletAmount(SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.wallet_amount, "0").toFloat(), false)
                                    renderAllAvailableAddresses()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {

                }
            })
        }

    }

    // Returns true when the payment selection dialog has been shown.
    private fun setWalletAmount(mUserWalletTotalAmount: Float, isWalletClicked: Boolean): Boolean {
        try {
            var isWalletAmountMoreThanTotalAmount = false
            setLog("Set wallet amount : $mUserWalletTotalAmount")
            var mTotalAmount = 0f
            if (mUserWalletTotalAmount > 0f) {
                // A blank delivery charge is treated as none rather than parsed, since parsing
                // blank text would throw.
                mTotalAmount = if (deliveryCharges.trim { it <= ' ' }.isNotEmpty()) {
                    mTotalCartAmount + deliveryCharges.toFloat()
                } else {
                    mTotalCartAmount
                }
                val isWalletLayoutVisible = findViewById<SIRadioButton>(R.id.rbtn_Wallet).isChecked
                if (isWalletLayoutVisible && TextUtils.equals(showWalletCard.toString(), "1")) {
                    // When the wallet covers the whole order, only the order total is deducted and
                    // the payable total shows the default value; e.g. wallet 20 against total
                    // 11.75 deducts 11.75.
                    if (mUserWalletTotalAmount > mTotalAmount) {
                        findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).text = "-${getDecimalFormat(mTotalAmount.toDouble())}"
                        walletAmount = "$mTotalAmount"
                        findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = cart_discount_default_value
                    } else {
                        // Otherwise the whole wallet balance is deducted; e.g. wallet 5 against
                        // 11.75 leaves 6.75 to pay.
                        findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).text = "-${getDecimalFormat(mUserWalletTotalAmount.toDouble())}"
                        walletAmount = "${getDecimalFormat(mUserWalletTotalAmount.toDouble())}"
                        findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = "${getDecimalFormat((mTotalAmount - mUserWalletTotalAmount).toDouble())}"
                    }
                } else {
                    // Wallet not in use: no deduction and the full total is payable.
                    findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).text = cart_discount_default_value
                    walletAmount = "$cart_discount_default_value"
                    findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text = "${getDecimalFormat(mTotalAmount.toDouble())}"
                }
                findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.VISIBLE
                findViewById<TextViewPlus>(R.id.SIWalletPrice).text = getString(R.string.kd) + " ${getDecimalFormat(mUserWalletTotalAmount.toDouble())}"
            } else {
                walletAmount = cart_discount_default_value
                findViewById<TextViewPlus>(R.id.SIWalletPrice).text = "0.000 KD"
                findViewById<TextViewPlus>(R.id.SIWalletPrice).visibility = View.GONE
                findViewById<ImageView>(R.id.img_AddWallet).visibility = View.GONE
            }
            // On a wallet tap, the payment selection dialog is needed when the balance is zero or
            // falls short of the total, so another method can cover the rest. mTotalAmount stays 0
            // when the balance is 0, so only the isWalletClicked branch applies there.
            if(mUserWalletTotalAmount > 0f) {
                if (isWalletClicked && mUserWalletTotalAmount < mTotalAmount)
                    isWalletAmountMoreThanTotalAmount = true
            } else if(isWalletClicked) {
                isWalletAmountMoreThanTotalAmount = true
            }
            if(isWalletAmountMoreThanTotalAmount) {
                try {
                    showPaymentSelectionDialog()
                } catch (e: Exception) {
                    e.printStackTrace()
                    setLog("error while wallet amount")
                    // A failure while showing the dialog returns at once, skipping the
                    // showWalletCard layout adjustments below.
                    return true
                }
            }
            try {
                // With the wallet disabled, its rows are hidden and the payment row is re-weighted
                // so the remaining options share its width: one slot each for cash and card when
                // shown, with a minimum of 1.
                if (TextUtils.equals(showWalletCard.toString(), "0")) {
                    findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.GONE
                    findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView).visibility = View.GONE
                    // Hidden while the weights change and shown again at the end of this block.
                    findViewById<LinearLayout>(R.id.ll_PaymentMethod).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_Wallet).visibility = View.GONE
                    findViewById<SIRadioButton>(R.id.rbtn_Wallet).visibility = View.GONE
                    if(findViewById<LinearLayout>(R.id.ll_Checkout_Cash).visibility == View.VISIBLE) {
                        if (AppConstants.SHOW_CREDIT_CARD) {
                            findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 3f
                            findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 3f
                        }
                        else {
                            findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 2f
                            findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 2f
                        }
                    } else {
                        if (AppConstants.SHOW_CREDIT_CARD) {
                            findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 2f
                            findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 2f
                        } else {
                            findViewById<LinearLayout>(R.id.ll_PaymentMethod).weightSum = 1f
                            findViewById<RadioGroup>(R.id.rgPaymentOptionsContainerGroup_CheckoutFragment).weightSum = 1f
                        }
                    }
                    findViewById<LinearLayout>(R.id.ll_PaymentMethod).visibility = View.VISIBLE
                }
            }
            catch (e: Exception){
                e.printStackTrace()
                setLog("error while wallet amount")
            }
            return isWalletAmountMoreThanTotalAmount
        } catch (e: Exception) {
            e.printStackTrace()
            setLog("error while wallet amount")
            return false
        }
    }

    companion object {
        /**
         * Must be assigned before setWalletAmount runs; reading it uninitialised throws, which the
         * outer catch turns into a false return.
         */
        lateinit var cart_discount_default_value: String
    }
}
