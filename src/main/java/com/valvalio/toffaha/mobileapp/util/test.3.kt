/*
 * Loads the business rules, then builds a checkout-style screen of delivery or pickup time slots
 * grouped by day. onViewCreated sets mActivity and calls getBusinessRules, which saves the
 * returned rule to shared preferences. It then either shows a stop-order dialog or calls
 * callViewAfterBusinessRules, which reads that saved rule back to set the pickup and delivery
 * flags before init. getDeliverySlots fills timeSlotdata and calls callTimeSlotWithRecyclerView,
 * which inflates one row per day. Choosing a slot stores it in selectedTimeSlot and redraws every
 * row, so the checked state and scroll position always come from that one field.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Activity
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequest
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequestModel
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleResponse
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginData
import com.valvalio.toffaha.mobileapp.model.timeslot.SlotRequest
import com.valvalio.toffaha.mobileapp.model.timeslot.SlotRequestModel
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotDataItem
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotResponse
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse {
    companion object

    /**
     * Set in onViewCreated; most methods dereference it with !!, so they must run after that
     * point.
     */
    var mActivity: Activity? = null

    private var businessRule: Businessrule? = null
    private var isCODShow = false
    private var onDialogClickResponse: OnDialogClickResponse? = null
    private var login: LoginData? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Filled from preferences in callViewAfterBusinessRules, with an empty string when nothing was
     * stored.
     */
    private var savedddressId: String? = null
    /**
     * callStep2 needs this to be non-null with a non-empty id before it moves past step 2.
     */
    private var selectedCustomerAddress: CustomerAddress? = null
    /**
     * Reset to 0 each time the business-rule request is sent.
     */
    var mTotalCartAmount = 0f

    /**
     * Starts at 1; callStep2 raises it by one and passes the new value to setSteps.
     */
    private var currentStep = 1
    var timeSlotdata: List<TimeSlotDataItem>? = null
    /**
     * A fresh instance has a null id, which means no slot is selected, so no slot is drawn as
     * checked.
     */
    private var selectedTimeSlot = TimeSlotOrderSlot()

    /**
     * Does nothing when offline; the progress dialog shown here is dismissed in both the failure
     * and the response callback.
     */
    fun getDeliverySlots() {
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            val userId = SharedPreferenceUtil.getPreference(
                BaseActivity.mActivity!!,
                SharedPreferenceUtil.userId, ""
            )
            val model = SlotRequestModel(
                userId,
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(BaseActivity.mActivity!!),
                "1"
            )

            // Pickup slots replace the default delivery method only when the global option equals
            // PICKUP_SELECTED; both requests send the same model.
            var request = SlotRequest(AppConstants.get_delivery_slots_v4, model)

            if (BaseActivity.PICKUP_SELECTED_DELIVERY_OPTION == BaseActivity.PICKUP_SELECTED) {
                request = SlotRequest(AppConstants.get_pickup_slots, model)
            }

            ToffahaApplication.restClient!!.restServices.getDeliverySlots(request, "https://api.example/admin/rest/server/")
                .enqueue(object : Callback<TimeSlotResponse> {
                    override fun onFailure(call: Call<TimeSlotResponse>, t: Throwable) {
                        dismissDialog()
                    }

                    override fun onResponse(
                        call: Call<TimeSlotResponse>,
                        response: Response<TimeSlotResponse>
                    ) {
                        dismissDialog()
                        // A missing body ends the call quietly; the dialog is already dismissed.
                        val restResponse = response.body() ?: return

                        try {
                            // Only a valid response replaces timeSlotdata and redraws the rows;
                            // any exception while handling it is printed and the old rows stay.
                            if (BaseActivity.isValidResponse(
                                    BaseActivity.mActivity!!,
                                    restResponse,
                                    true,
                                    getOnDialogClickResponse()!!
                                )
                            ) {
                                timeSlotdata = restResponse.data
                                callTimeSlotWithRecyclerView()
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                })
        }
    }


    /**
     * requireView throws when the fragment has no view; that exception is printed, so a late call
     * does nothing.
     */
    fun showShrimmer() {
        try {
            requireView().findViewById<LinearLayout>(R.id.linShrimmer).visibility =
                View.VISIBLE
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_cart_view_container)
                .startShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Undoes showShrimmer: hides the container and stops the animation.
     */
    fun dismissShrimmer() {
        try {
            requireView().findViewById<LinearLayout>(R.id.linShrimmer).visibility =
                View.GONE
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_cart_view_container)
                .stopShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun getSelectedTimeSlot(): TimeSlotOrderSlot {
        return selectedTimeSlot
    }

    /**
     * Only stores the slot; the adapter callback redraws the rows right after calling this.
     */
    fun setSelectedTimeSlot(selectedTimeSlot: TimeSlotOrderSlot) {
        this.selectedTimeSlot = selectedTimeSlot
    }

    /**
     * Clears the container and inflates it again from timeSlotdata. If the view is gone, HOMETAB
     * is posted on EventBus instead of clearing. timeSlotdata must be non-null here.
     */
    fun callTimeSlotWithRecyclerView() {

        try {
            requireView().findViewById<LinearLayout>(R.id.linTimeSlotMain).removeAllViews()
        } catch (e: Exception) {
            EventBus.getDefault().post(AppConstants.HOMETAB)
        }

        // Each day row is inserted at its own index, so rows keep the order of timeSlotdata.
        var index = 0

        for (timeSlotDataItem in timeSlotdata!!) {

            var slotName = timeSlotDataItem.day

            // The Arabic day name is used when the language is not English. The chosen name is
            // also stamped on every slot below, and selection matching depends on it.
            if (!AppConstants.isEnglishLang) {
                slotName = timeSlotDataItem.dayAr
            }

            val view = mActivity!!.layoutInflater.inflate(R.layout.item_timeslot_parent, null)
            val tvSlotName = view.findViewById<TextView>(R.id.tvSlotName)
            val rvTimeSlot = view.findViewById<RecyclerView>(R.id.rvTimeSlot)

            tvSlotName.text = slotName

            // For non-English the horizontal list uses reverseLayout, so items are laid out from
            // the opposite end.
            if (AppConstants.isEnglishLang) {
                rvTimeSlot.layoutManager = LinearLayoutManager(mActivity!!, RecyclerView.HORIZONTAL, false)
            } else {
                rvTimeSlot.layoutManager = LinearLayoutManager(mActivity!!, RecyclerView.HORIZONTAL, true)
            }


            for (slot in timeSlotDataItem.slot!!) {
                slot.orderSlot.slotName = slotName
                // Slot ids alone are not enough: the day name must also match. With id "5" present
                // on two days, only the slot on the selected day is checked.
                if (selectedTimeSlot.id != null && selectedTimeSlot.id!!.length > 0 && selectedTimeSlot.id == slot.orderSlot.id && selectedTimeSlot.slotName == slot.orderSlot.slotName) {
                    slot.orderSlot.isChecked = true
                } else {
                    slot.orderSlot.isChecked = false
                }
            }

            // Picking a slot stores it and redraws every day's slot list
            rvTimeSlot.adapter =
                SlotAdapter(timeSlotDataItem.slot!!, { timeSlot ->
                    setSelectedTimeSlot(timeSlot)
                    callTimeSlotWithRecyclerView()
                })

            // Only the row for the selected day scrolls to the stored position; every other row
            // goes back to its first item.
            if (selectedTimeSlot.id != null && selectedTimeSlot.id!!.length > 0 && selectedTimeSlot.slotName == slotName) {
                rvTimeSlot.scrollToPosition(selectedTimeSlot.position)
            } else {
                rvTimeSlot.scrollToPosition(0)
            }
            requireView().findViewById<LinearLayout>(R.id.linTimeSlotMain)
                .addView(view, index)

            index += 1
        }
    }

    fun getLogin(): LoginData? {
        return login
    }

    fun setLogin(login: LoginData?) {
        this.login = login
    }

    fun getBusinessRule(): Businessrule? {
        return businessRule
    }

    fun setBusinessRule(businessRule: Businessrule?) {
        this.businessRule = businessRule
    }

    var isPickUpAvailable = false
    var isDeliveryAvailable = false

    /**
     * Runs when the dialog's continue button is clicked, for example after the stop-order message,
     * and posts HOMETAB.
     */
    override fun onContinueClick() {
        EventBus.getDefault().post(AppConstants.HOMETAB)
    }

    /**
     * mActivity is set before getBusinessRules because the request builder dereferences it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mActivity = activity!!

        login = getUserObject(mActivity!!)
        onDialogClickResponse = this
        getBusinessRules()
    }

    /**
     * Reads back the rule that getBusinessRules just saved, with a new Businessrule as the
     * default. The pickup and delivery flags are only ever set to true here, never reset.
     */
    fun callViewAfterBusinessRules() {
        savedddressId = SharedPreferenceUtil.getPreference(
            mActivity!!,
            SharedPreferenceUtil.SP_LastSelectedAddressId,
            ""
        )

        businessRule = SharedPreferenceUtil.getCustomObject(
            mActivity!!,
            SharedPreferenceUtil.business_rule, Businessrule()
        ) as Businessrule

        if (businessRule != null) {


            if (businessRule!!.isPickupOrderSlotsShow == "1") {
                isPickUpAvailable = true
            }

            if (businessRule!!.isDeliveryOrder == "1") {
                isDeliveryAvailable = true
            }

            deliveryOrPickup()

        }

        // The location client is created before init runs.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity!!)

        init()

    }


    /**
     * Base64.DEFAULT wraps long output and adds a trailing newline, so "hi" becomes "aGk=\n".
     * Returns an empty string if encoding throws.
     */
    fun getEncodedString(text: String): String {
        return try {
            val data = text.toByteArray(charset("UTF-8"))
            Base64.encodeToString(data, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    /**
     * Only step 2 is gated, and it needs an address with a non-empty id. For example, step 1 goes
     * to 2 without checks, while step 2 with no address shows a toast and stays at 2. There is no
     * upper bound here.
     */
    fun callStep2() {
        if (currentStep == 2) {
            if (selectedCustomerAddress != null && selectedCustomerAddress!!.id!!.length > 0) {
                currentStep += 1
                setSteps(currentStep)
            } else {
                BaseActivity.showToast(getString(R.string.validation_address))
            }
        } else {
            currentStep += 1
            setSteps(currentStep)
        }
    }

    //business rules api
    fun getBusinessRules() {
        // Does nothing when offline; otherwise resets the cart total before sending the request.
        if (BaseActivity.isNetworkAvailable()) {
            mTotalCartAmount = 0.0f

            val model = BusinessRuleRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(mActivity!!),
                SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""),
                107.toString()
            )
            val request = BusinessRuleRequest(AppConstants.get_business_rules_v10, model)

            ToffahaApplication.restClient!!.restServices.getBusinessRule(request, "https://api.example/admin/rest/server/")
                .enqueue(object : Callback<BusinessRuleResponse> {

                    // A failed call is ignored: no dialog, no retry, and the screen is never
                    // built.
                    override fun onFailure(
                        call: Call<BusinessRuleResponse>,
                        t: Throwable
                    ) {
                    }

                    override fun onResponse(
                        call: Call<BusinessRuleResponse>,
                        response: Response<BusinessRuleResponse>
                    ) {
                        val restResponse = response.body() ?: return

                        try {
                            // Validated without a dialog callback, unlike the slot request.
                            if (BaseActivity.isValidResponse(
                                    mActivity!!,
                                    restResponse,
                                    false
                                )
                            ) {
                                if (restResponse.data != null) {
                                    // The rule is saved before any branching, because
                                    // callViewAfterBusinessRules reads it back from preferences.
                                    SharedPreferenceUtil.setCustomObject(
                                        mActivity!!,
                                        SharedPreferenceUtil.business_rule, restResponse.data!!
                                    )

                                    // COD is turned on only when the value is exactly "1"; null or
                                    // any other value turns it off.
                                    if (restResponse.data!!.isShowMaintenanceScreen == "1") {
                                        BaseActivity.callServerMaintenanceScreen()
                                    } else {
                                        if (restResponse.data!!.isCODShow != null && restResponse.data!!.isCODShow == "1") {
                                            setCODShow(true)
                                        } else {
                                            setCODShow(false)
                                        }
                                    }
                                    // This flag is checked apart from isShowMaintenanceScreen.
                                    // When it is "1", the stop-order message is shown in the
                                    // current language and the view is not built; the dialog's
                                    // continue button leads to onContinueClick.
                                    if (restResponse.data!!.isMaintainanceShow == "1") {

                                        var displayMsg = restResponse.data!!.stopOrderMsgAr
                                        if (AppConstants.isEnglishLang) {
                                            displayMsg = restResponse.data!!.stopOrderMsgEn
                                        }

                                        BaseActivity.showDailogWithClose(
                                            displayMsg,
                                            getOnDialogClickResponse()!!
                                        )

                                    } else {
                                        callViewAfterBusinessRules()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                })
        }
    }


}
