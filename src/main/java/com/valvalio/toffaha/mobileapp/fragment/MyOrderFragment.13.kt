package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequest
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequestModel
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyOrderFragment : BaseFragment(), View.OnClickListener,
    OnDialogClickResponse {

    /**
     * Starts as "0", so the totals stay numeric until a charge is loaded.
     */
    private var deliveryCharges: String? = "0"

    private var selectedCustomerAddress: CustomerAddress? = null
    private var selectedEditedCustomerAddress: CustomerAddress? = null
    var mActivity: Activity? = null
    var mTotalCartAmount = 0f
    var isExpressDelivery = false
    var isPickUpAvailable = false
    var isDeliveryAvailable = false
    private var isOrderSlotsShow = false
    private var setCod = false
    private var savedddressId: String? = null

    private var selectedTimeSlot: TimeSlotOrderSlot? = null
    var businessRule: Businessrule? = null

    var firstTimeCalled = true

    companion object

    fun getCustomerDetail() {
        if (BaseActivity.isNetworkAvailable()) {
            var customerDetailsRequestModel: CustomerDetailsRequestModel?
            if (BaseActivity.isLogined()) {
                customerDetailsRequestModel = CustomerDetailsRequestModel(
                    SharedPreferenceUtil.getPreference(
                        mActivity!!, SharedPreferenceUtil.getUserId(), ""
                    ),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                )
            } else {
                customerDetailsRequestModel = CustomerDetailsRequestModel(
                    BaseActivity.getSecureId(mActivity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                )
            }

            val customerDetailsRequest = CustomerDetailsRequest(
                AppConstants.get_customer_detail, customerDetailsRequestModel!!
            )

            val call = ToffahaApplication.restClient!!.restServices.getCustomerDetail(
                customerDetailsRequest, "https://store.example/admin/rest/server/"
            )
            call.enqueue(object : Callback<LoginResponse> {
                override fun onResponse(
                    call: Call<LoginResponse>,
                    response: Response<LoginResponse>
                ) {
                    // A missing body returns without touching the UI, stored data or the address
                    // table.
                    val response1 = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(mActivity!!, response1, false)) {
                            if (response1.getData() == null) return

                            val customer = response1.getData()!!.customer
                            val loginData = response1.getData()
                            // A null business rule throws here, before any login data is stored,
                            // and the outer catch swallows it, so nothing later in this response
                            // runs.
                            val businessrule = response1.getData()!!.businessrule!!
                            SharedPreferenceUtil.setCustomObject(
                                mActivity!!,
                                SharedPreferenceUtil.getLoginData(), loginData!!
                            )

                            // Re-read only after the fresh login data is saved, so `login`
                            // reflects this response.
                            login = getUserObject(mActivity!!)

                            val customerAddresses = loginData.customerAddressList

                            SharedPreferenceUtil.setPreference(
                                mActivity!!,
                                SharedPreferenceUtil.isCheckoutEditProfileAddUpdate(), false
                            )

                            //getting Wallet amount from customer profile API
                            val userWalletTotalAmount = java.lang.Float.parseFloat(
                                customer.walletAmount
                            )

                            // The wallet amount was parsed just above; a non-numeric value throws,
                            // and the outer catch skips all address handling. Storing the Float's
                            // string turns "3" into "3.0".
                            SharedPreferenceUtil.setPreference(
                                mActivity!!,
                                SharedPreferenceUtil.getWallet_amount(),
                                userWalletTotalAmount.toString() + ""
                            )

                            // A null or empty address list leaves the address table, the selection
                            // and the charge labels as they were.
                            if (customerAddresses != null && customerAddresses.size > 0) {
                                // Fetching All Addresses And Adding to DB

                                val addressTable = AddressTable(mActivity!!)

                                // Get All Existing Address
                                val allAddress = addressTable.selectData()

                                // Deleting Existing Address
                                if (allAddress.size > 0) addressTable.deleteAll()

                                // Auto-selection happens only when the customer has exactly one
                                // address. With several, the current selection is kept and only
                                // refreshed in the loop below.
                                if (customerAddresses.size == 1) {
                                    if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                                        selectedCustomerAddress = null
                                        selectedCustomerAddress = CustomerAddress()
                                        // These values come from the `businessRule` field, not the
                                        // `businessrule` value read from this response. If the
                                        // field is null, this throws and the outer catch ends
                                        // processing.
                                        selectedCustomerAddress!!.cod = businessRule!!.pickupCOD
                                        selectedCustomerAddress!!.id =
                                            businessRule!!.pickUpStaticAddressId
                                        selectedCustomerAddress!!.minimumOrder =
                                            businessRule!!.pickupMinimumOrder
                                        savedddressId = selectedCustomerAddress!!.id

                                        SharedPreferenceUtil.setPreference(
                                            mActivity!!,
                                            SharedPreferenceUtil.getSP_LastSelectedAddressId(),
                                            savedddressId!!
                                        )
                                    } else {
                                        // An address is picked automatically only when neither
                                        // pickup nor delivery is flagged available.
                                        if (!isPickUpAvailable && !isDeliveryAvailable) {
                                            selectedCustomerAddress = customerAddresses[0]

                                            SharedPreferenceUtil.setPreference(
                                                mActivity!!,
                                                SharedPreferenceUtil.getSP_LastSelectedAddressId(),
                                                selectedCustomerAddress!!.id
                                            )
                                            savedddressId =
                                                SharedPreferenceUtil.getPreference(
                                                    mActivity!!,
                                                    SharedPreferenceUtil.getSP_LastSelectedAddressId(),
                                                    ""
                                                )
                                        }
                                    }
                                }
                                // Store every address in the DB and refresh the selected one

                                for (customerAddress in customerAddresses) {
                                    // Each matching server address replaces the selected object,
                                    // so the charges and COD below come from fresh server data.
                                    // Under pickup, the static pickup address replaces it instead.
                                    if (selectedCustomerAddress != null) {
                                        // The match is by id only. Once pickup replaces the
                                        // selection with the static id, later addresses will not
                                        // match unless one shares that id.
                                        if (selectedCustomerAddress!!.id.equals(customerAddress.id)) {
                                            if (PICKUP_SELECTED_DELIVERY_OPTION == PICKUP_SELECTED) {
                                                selectedCustomerAddress = null
                                                selectedCustomerAddress = CustomerAddress()
                                                selectedCustomerAddress!!.cod =
                                                    businessRule!!.pickupCOD
                                                selectedCustomerAddress!!.id =
                                                    businessRule!!.pickUpStaticAddressId
                                                selectedCustomerAddress!!.minimumOrder =
                                                    businessRule!!.pickupMinimumOrder
                                                savedddressId = selectedCustomerAddress!!.id

                                                SharedPreferenceUtil.setPreference(
                                                    mActivity!!,
                                                    SharedPreferenceUtil.getSP_LastSelectedAddressId(),
                                                    savedddressId!!
                                                )
                                            } else {
                                                selectedCustomerAddress = customerAddress
                                            }
                                        }
                                    }

                                    // Every address is inserted whether or not it matched, so the
                                    // table mirrors the server list after the earlier delete.
                                    addressTable.insert(customerAddress)
                                }

                                // setDeliveryChargeUI
                                try {
                                    // With no selection this throws. The catch keeps the previous
                                    // `deliveryCharges` value, or "0" if that is null or empty.
                                    deliveryCharges = selectedCustomerAddress!!.deliveryCharges
                                    if (deliveryCharges == null || deliveryCharges!!.length <= 0) deliveryCharges =
                                        "0"
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                    if (deliveryCharges == null || deliveryCharges!!.length <= 0) deliveryCharges =
                                        "0"
                                }

                                // The express label gets a trailing colon. The plain delivery
                                // label is used exactly as the resource gives it.
                                var ExpDelCharges = resources!!
                                    .getString(R.string.delivery_charge)
                                if (isExpressDelivery) {
                                    ExpDelCharges = resources!!
                                        .getString(R.string.express_delivery_charges) + ":"
                                }
                                view!!.findViewById<TextViewPlus>(R.id.tvDeliverylblStatic)
                                    .text = ExpDelCharges
                                // The charge is shown as its raw string, e.g. "Delivery 1.25 KD",
                                // while the fields below use the decimal format.
                                view!!.findViewById<TextViewPlus>(R.id.tvDeliveryCharges).text =
                                    ExpDelCharges + " " + deliveryCharges + " " + getString(
                                        R.string.kd
                                    )

                                // A non-numeric charge string throws here. The outer catch then
                                // leaves the totals, the wallet and the address list unrendered.
                                val deliveryChargesFloat = deliveryCharges!!.toFloat()
                                view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_DeliveryCharges).text =
                                    "" + BaseActivity.getDecimalFormat(deliveryChargesFloat.toDouble())

                                // The total is the cart amount plus delivery, e.g. 10.5 + "1.25"
                                // gives 11.75. The same value fills the three total fields below.
                                val totalBillIncludingDelCharge = mTotalCartAmount + deliveryCharges!!.toFloat()
                                view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text =
                                    "" + BaseActivity.getDecimalFormat(totalBillIncludingDelCharge.toDouble())
                                view!!.findViewById<TextViewPlus>(R.id.txt_Checkout_TotalDummy).text =
                                    "" + BaseActivity.getDecimalFormat(totalBillIncludingDelCharge.toDouble())
                                view!!.findViewById<TextViewPlus>(R.id.tvConfirm_PaymentAmount).text =
                                    "" + BaseActivity.getDecimalFormat(totalBillIncludingDelCharge.toDouble())

                                // The wallet is read back from preferences with "0" as the
                                // default, so it matches the value stored above.
                                setWalletAmount(
                                    java.lang.Float.parseFloat(
                                        SharedPreferenceUtil.getPreference(
                                            mActivity!!, SharedPreferenceUtil.getWallet_amount(), "0"
                                        )
                                    ), false
                                )

                                renderAllAvailableAddresses()
                            }
                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                // Network failures are ignored, and the screen keeps its previous state.
                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {}
            })
        }
    }


    /**
     * Applies a chosen address only when a time slot with a non-empty id is already selected.
     * Otherwise it clears the selection and asks for a slot.
     */
    fun callNextLogicForAddress(customerAddress: CustomerAddress) {
        if (selectedTimeSlot != null) {
            if (selectedTimeSlot!!.id.length > 0) {
                selectedCustomerAddress = customerAddress
                // Choosing an address discards any pending edited address.
                selectedEditedCustomerAddress = null

                // Persisting the id lets later loads restore this selection, as
                // `getCustomerDetail` does with the same key.
                SharedPreferenceUtil.setPreference(
                    mActivity!!,
                    SharedPreferenceUtil.getSP_LastSelectedAddressId(), selectedCustomerAddress!!.id
                )
                // Re-render addresses only while order slots are shown
                if (isOrderSlotsShow) {
                    renderAllAvailableAddresses()
                } else {
                    // Without order slots shown, the slot section is hidden instead of
                    // re-rendering the addresses.
                    var views = view!!.findViewById<LinearLayout>(R.id.linTimeSlot)
                    views.visibility = View.GONE
                }

                getAlertMessage(true)
                setCashVisibleOrNot()
                // Returning here skips the clearing and the slot popup below.
                return
            }
        }


        // Reached with no slot, or a slot with an empty id. The stored last-selected id becomes
        // "", so no address is restored later.
        selectedCustomerAddress = null
        SharedPreferenceUtil.setPreference(
            mActivity!!,
            SharedPreferenceUtil.getSP_LastSelectedAddressId(), ""
        )
        // Slots are cleared before re-rendering, so the list shows no stale slot.
        clearSlots()
        renderAllAvailableAddresses()

        // Posting SLOT_POPUP on the default bus prompts for a slot choice. Subscribers elsewhere
        // must handle it.
        EventBus.getDefault().post(AppConstants.SLOT_POPUP)
    }
}
