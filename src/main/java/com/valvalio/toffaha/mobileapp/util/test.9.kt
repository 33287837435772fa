/*
 * Fetches the customer's details from the server inside a fragment and applies them to local
 * storage and the checkout screen. getCustomerDetail builds a request keyed either by the stored
 * user id or by a device secure id, and sends it asynchronously. On a valid response it saves the
 * login data and wallet amount, replaces the stored address rows with the server's list, picks the
 * selected address, and shows the delivery charges and totals. The fields selectedCustomerAddress,
 * savedddressId and deliveryCharges carry the selection from one call to the next, and mActivity
 * must be assigned before the response arrives.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Activity
import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getDecimalFormat
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getSecureId
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isLogined
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isNetworkAvailable
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isValidResponse
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequest
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequestModel
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
import com.valvalio.toffaha.mobileapp.util.AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
import com.valvalio.toffaha.mobileapp.util.AppConstants.get_customer_detail
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment that listens for view clicks and dialog responses, and refreshes checkout data from the
 * customer-detail service.
 */
class test : BaseFragment(),View.OnClickListener, OnDialogClickResponse{
    var firstTimeCalled = true
    lateinit var mActivity : Activity
    /**
     * Cart subtotal that the delivery charge is added to for the displayed totals; for example
     * 10.5 plus a charge of "1.5" shows 12.0 after formatting.
     */
    var mTotalCartAmount : Float = 0.0f
    private var isPickUpAvailable = false
    private var isDeliveryAvailable = false
    private var businessRule: Businessrule? = null
    /**
     * Does nothing when no network is available; otherwise the result is handled later in the
     * callback, not returned.
     */
    fun getCustomerDetail() {
        if (isNetworkAvailable()) {
            var customerDetailsRequestModel : CustomerDetailsRequestModel
            // A logged-in user is identified by the stored userId preference, which defaults to an
            // empty string; a guest is identified by the secure id of mActivity.
            if (isLogined()){
                customerDetailsRequestModel = CustomerDetailsRequestModel(
                    SharedPreferenceUtil.getPreference(
                            mActivity, SharedPreferenceUtil.userId, ""
                    ),
                    WS_REQUEST_PARAM_VALUE_APITOKEN,
                    WS_REQUEST_PARAM_VALUE_DEVICETYPE
                )
            }
            else {
                customerDetailsRequestModel = CustomerDetailsRequestModel(
                    getSecureId(mActivity),
                    WS_REQUEST_PARAM_VALUE_APITOKEN,
                    WS_REQUEST_PARAM_VALUE_DEVICETYPE
                )
            }
            val customerDetailsRequest =
                CustomerDetailsRequest(get_customer_detail, customerDetailsRequestModel)

            // restClient is force-unwrapped, so this throws if the client has not been created;
            // the endpoint base address is passed in as an argument.
            ToffahaApplication.restClient!!.restServices.getCustomerDetail(customerDetailsRequest, "https://shop.example/admin/rest/server/")
                .enqueue(object : Callback<LoginResponse> {
                    override fun onResponse(
                        call: Call<LoginResponse>,
                        response: retrofit2.Response<LoginResponse>
                    ) {
                        // A null body ends the callback without any change to storage or UI.
                        val baseModel: LoginResponse = response.body() ?: return
                        // Any exception raised while applying the response is caught and printed,
                        // so steps already done before the throw stay done; for example, login
                        // data may be saved while the totals remain unchanged.
                        try {
                            if (isValidResponse(mActivity, baseModel, false)) {

                                var userData = baseModel!!.data
                                if (userData != null) {
                                    val userObject = userData!!.customer

                                    // A missing business rule aborts the update
                                    userData!!.businessrule!!
                                    // The login data is written before any address work, so it is
                                    // stored even if a later step fails.
                                    SharedPreferenceUtil.setCustomObject(
                                        mActivity,
                                        SharedPreferenceUtil.loginData,
                                        userData
                                    )
                                    setLogin(getUserObject(mActivity))
                                    val customerAddressList = userData.customerAddressList
                                    SharedPreferenceUtil.setPreference(mActivity, SharedPreferenceUtil.isCheckoutEditProfileAddUpdate, false)
                                    // walletAmount must parse as a number, or the outer catch
                                    // skips everything after this line; a value of "5" is stored
                                    // as "5.0".
                                    val parseFloat: Float = userObject.walletAmount.toFloat()
                                    SharedPreferenceUtil.setPreference(mActivity, SharedPreferenceUtil.wallet_amount, parseFloat.toString())

                                        // A null or empty address list leaves the address table,
                                        // the selection and the screen untouched.
                                        if (customerAddressList != null && customerAddressList.size > 0) {
                                            val addressTable = AddressTable(mActivity)
                                            val addressTableTemps =
                                                addressTable.selectData()
                                            // The table is cleared first so that after the loop it
                                            // holds exactly the server's addresses.
                                            if (addressTableTemps.size > 0) {
                                                addressTable.deleteAll()
                                            }


                                            // The selection is decided up front only when the
                                            // server returns exactly one address; with several,
                                            // only the loop below can change it.
                                            if (customerAddressList.size == 1) {
                                                if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                                                    // Pickup uses the static pickup address from the business rule
                                                    selectedCustomerAddress = null
                                                    // Pickup replaces any customer address with a new
                                                    // one built from the business rule's pickup COD
                                                    // flag, static pickup address id and minimum order;
                                                    // that id is also saved as the last selected
                                                    // address.
                                                    selectedCustomerAddress = CustomerAddress()
                                                    selectedCustomerAddress!!.cod =
                                                        getBusinessRule()!!.pickupCOD
                                                    selectedCustomerAddress!!.id =
                                                        getBusinessRule()!!.pickUpStaticAddressId
                                                    selectedCustomerAddress!!.minimumOrder =
                                                        getBusinessRule()!!.pickupMinimumOrder

                                                    savedddressId = selectedCustomerAddress!!.id
                                                    SharedPreferenceUtil.setPreference(
                                                        mActivity, SharedPreferenceUtil.SP_LastSelectedAddressId,
                                                        savedddressId!!)
                                                } else {
                                                    // When both availability checks return false, the
                                                    // single address becomes the selection and its id is
                                                    // saved, then read back into savedddressId.
                                                    if(!isPickUpAvailable() && !isDeliveryAvailable()) {
                                                        selectedCustomerAddress = customerAddressList[0]
                                                        SharedPreferenceUtil.setPreference(mActivity, SharedPreferenceUtil.SP_LastSelectedAddressId, selectedCustomerAddress!!.id)
                                                        savedddressId=SharedPreferenceUtil.getPreference(mActivity, SharedPreferenceUtil.SP_LastSelectedAddressId, "")
                                                    }
                                                }
                                            }

                                            // Every address is inserted. A previous selection
                                            // whose id matches an entry is replaced by that server
                                            // entry, or rebuilt as the pickup address when pickup
                                            // is selected. A selection with no match is kept as it
                                            // is.
                                            for (customerAddress in customerAddressList) {
                                                if (selectedCustomerAddress != null) {
                                                    if (selectedCustomerAddress!!.id == customerAddress.id) {
                                                        if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                                                            selectedCustomerAddress = null
                                                            selectedCustomerAddress =
                                                                CustomerAddress()
                                                            selectedCustomerAddress!!.cod =
                                                                getBusinessRule()!!.pickupCOD
                                                            selectedCustomerAddress!!.id =
                                                                getBusinessRule()!!.pickUpStaticAddressId
                                                            selectedCustomerAddress!!.minimumOrder =
                                                                getBusinessRule()!!.pickupMinimumOrder

                                                            savedddressId = selectedCustomerAddress!!.id
                                                            SharedPreferenceUtil.setPreference(mActivity, SharedPreferenceUtil.SP_LastSelectedAddressId, savedddressId!!)
                                                        } else {
                                                            selectedCustomerAddress = customerAddress
                                                        }
                                                    }
                                                }
                                                addressTable.insert(customerAddress)
                                            }

                                            // With no selected address, the force-unwrap throws
                                            // and the catch leaves deliveryCharges at its previous
                                            // value; an empty charge becomes "0" in both paths.
                                            try {
                                                deliveryCharges = selectedCustomerAddress!!.deliveryCharges
                                                if (deliveryCharges == null || deliveryCharges.length <=0)
                                                    deliveryCharges = "0"
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                                if (deliveryCharges == null || deliveryCharges.length <=0)
                                                    deliveryCharges = "0"
                                            }


                                            // The fragment's view must still exist here; if it has
                                            // been destroyed, the force-unwrap throws and the
                                            // outer catch skips the rest of the update.
                                            view!!.findViewById<TextViewPlus>(R.id.tvDeliveryCharges).text = (getString(R.string.delivery_charges)
                                                + " " + deliveryCharges + " " + getString(
                                                R.string.kd
                                            ))

                                            // A charge that does not parse as a number throws
                                            // here, leaving the totals below unchanged.
                                            val mDeliveryCharges : Float = deliveryCharges.toFloat()
                                            view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_DeliveryCharges).text=("" + getDecimalFormat(mDeliveryCharges.toDouble()))

                                            // Total equals the cart subtotal plus the charge; for
                                            // example 20.0 plus "2" shows 22.0 in both the
                                            // checkout total and the payment amount.
                                            val mCartAmount : Float = mTotalCartAmount + deliveryCharges.toFloat()
                                            view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text=(""+getDecimalFormat(mCartAmount.toDouble()))
                                            view!!.findViewById<TextViewPlus>(R.id.tvConfirm_PaymentAmount).text=(""+getDecimalFormat(mCartAmount.toDouble()))

                                            // The wallet amount is read back from the preference
                                            // written above, falling back to "0".
                                            setWalletAmount(SharedPreferenceUtil.getPreference(mActivity, SharedPreferenceUtil.wallet_amount, "0").toFloat(),false)

                                            renderAllAvailableAddresses()
                                        }
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Network failures are ignored, so the screen keeps whatever it showed before.
                    override fun onFailure(call: Call<LoginResponse>, t: Throwable) {

                    }
                })
        }
    }

    /**
     * Id of the last selected address, refreshed from the selection and kept in step with the
     * SP_LastSelectedAddressId preference.
     */
    private var savedddressId: String? = null
    /**
     * Current delivery or pickup address; it survives between calls and is matched by id against
     * each new server list.
     */
    private var selectedCustomerAddress: CustomerAddress? = null
    private var setCod = false
    /**
     * Delivery charge as text; it starts at "0" and keeps the last value across calls, so it is
     * reused when no address is selected.
     */
    private var deliveryCharges = "0"

    companion object

}
