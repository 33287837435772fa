package com.valvalio.toffaha.mobileapp.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.adapter.SlotAdapter
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.RtlGridLayoutManager
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.location.FusedLocationProviderClient
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse {
    companion object

    private var onDialogClickResponse: OnDialogClickResponse? = null
    internal lateinit var mActivity: Activity

    var timeSlotdata: List<com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotDataItem>? = null

    var selectedTimeSlot: com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot? = null

    var login: com.valvalio.toffaha.mobileapp.model.login.LoginData? = null
    private var businessRule: Businessrule? = null
    private var isDeliveryAvailable: Boolean = false
    private var isPickUpAvailable: Boolean = false


    /**
     * Does nothing when offline, so no dialog appears and existing slots remain.
     */
    fun getDeliverySlots() {
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            val deliverySlotRequestModel = com.valvalio.toffaha.mobileapp.model.timeslot.SlotRequestModel(
                commonResponse = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                reqAPIToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                reqDeviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                securityId = BaseActivity.getSecureId(BaseActivity.mActivity!!),
                slotType = "1"
            )

            var deliverySlotRequest = com.valvalio.toffaha.mobileapp.model.timeslot.SlotRequest(
                restUrl = AppConstants.get_delivery_slots_v4, requestModel = deliverySlotRequestModel
            )

            // Pickup mode reuses the same request model and only swaps the endpoint, so delivery
            // and pickup slots share one response shape and one rendering path.
            if (BaseActivity.PICKUP_SELECTED_DELIVERY_OPTION == BaseActivity.PICKUP_SELECTED) {
                deliverySlotRequest = com.valvalio.toffaha.mobileapp.model.timeslot.SlotRequest(
                    restUrl = AppConstants.get_pickup_slots, requestModel = deliverySlotRequestModel
                )
            }
            val restClient = ToffahaApplication.restClient!!
            restClient.restServices.getDeliverySlots(deliverySlotRequest, "https://api.example/admin/rest/server/")
                .enqueue(object : Callback<com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotResponse> {

                    // On network failure only the dialog is dismissed; the previous slot list
                    // stays on screen.
                    override fun onFailure(call: Call<com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotResponse>, t: Throwable) {
                        dismissDialog()
                    }

                    override fun onResponse(call: Call<com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotResponse>, response: Response<com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotResponse>) {
                        dismissDialog()
                        // A null body (error status) is ignored silently after the progress dialog
                        // closes; nothing is shown in place of the slots.
                        if (response.body() != null) {
                            try {
                                // The check may show a dialog whose continue action is this
                                // fragment's onContinueClick, which returns to the home tab.
                                if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, response.body()!!, true, getOnDialogClickResponse()!!)) {
                                    timeSlotdata = response.body()!!.data

                                    callTimeSlotWithRecyclerView()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                })

        }
    }

    private var mFusedLocationClient: FusedLocationProviderClient? = null

    /**
     * Callers must hold location permission before this runs; the result is currently discarded.
     */
    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        mFusedLocationClient!!.lastLocation.addOnCompleteListener(mActivity) { }
    }

    /**
     * Exceptions are swallowed so calls after the view is destroyed do not crash.
     */
    fun showShrimmer() {
        try {
            (view!!.findViewById(R.id.linShrimmer) as LinearLayout).visibility = View.VISIBLE
            (view!!.findViewById(R.id.shimmer_cart_view_container) as ShimmerFrameLayout).startShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun dismissShrimmer() {
        try {
            (view!!.findViewById(R.id.linShrimmer) as LinearLayout).visibility = View.GONE
            (view!!.findViewById(R.id.shimmer_cart_view_container) as ShimmerFrameLayout).stopShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun callTimeSlotWithRecyclerView() {
        // If the container cannot be found, the view is gone, so the user is sent back to the home
        // tab; the loop below still runs and will throw on the same lookup.
        try {
            (view!!.findViewById(R.id.linTimeSlotMain) as LinearLayout).removeAllViews()
        } catch (e: Exception) {
            EventBus.getDefault().post(AppConstants.HOMETAB)
        }
        // Each day is inserted at its position in the response, keeping server order in the
        // container.
        var index = 0
        for (orderSlots in timeSlotdata!!) {
            var slotName = orderSlots.day
            if (!AppConstants.isEnglishLang())
                slotName = orderSlots.dayAr
            val itemView = mActivity!!.layoutInflater.inflate(
                R.layout.item_timeslot_parent,
                null
            )

            val tvSlotName = itemView.findViewById(R.id.tvSlotName) as TextView
            val rvTimeSlot = itemView.findViewById(R.id.rvTimeSlot) as RecyclerView
            tvSlotName.text = slotName
            // Column count targets about 135 per cell on the current screen width; Arabic uses the
            // RTL grid so columns run right to left.
            if (AppConstants.isEnglishLang()) {
                rvTimeSlot.layoutManager = GridLayoutManager(BaseActivity.mActivity!!.applicationContext, BaseActivity.calculateNoOfColumns(BaseActivity.mActivity!!, 135.0f))
            } else {
                rvTimeSlot.layoutManager = RtlGridLayoutManager(BaseActivity.mActivity!!.applicationContext, BaseActivity.calculateNoOfColumns(BaseActivity.mActivity!!, 135.0f))
            }
            for (orderSlot in orderSlots.slot!!) {
                // The day name is copied onto each slot before the comparison below, so the match
                // uses the localized name; switching language between renders clears the
                // selection.
                orderSlot.orderSlot.slotName = slotName
                // A slot counts as selected only when both id and day name match, because the same
                // slot id can repeat across days; a null or empty selected id leaves every slot
                // unchecked.
                if (selectedTimeSlot != null && selectedTimeSlot!!.id != null && selectedTimeSlot!!.id!!.length > 0 && selectedTimeSlot!!.id == orderSlot.orderSlot.id && selectedTimeSlot!!.slotName == orderSlot.orderSlot.slotName)
                    orderSlot.orderSlot.checked = true
                else
                    orderSlot.orderSlot.checked = false
            }
            // Picking a slot stores it and rebuilds the whole list, which re-runs the checked
            // flags so exactly one matching slot shows as selected.
            rvTimeSlot.adapter = SlotAdapter(orderSlots.slot!!) {
                selectedTimeSlot = it
                callTimeSlotWithRecyclerView()
            }
            (view!!.findViewById(R.id.linTimeSlotMain) as LinearLayout).addView(itemView, index)
            index++
        }

    }

    fun getBusinessRule(): Businessrule? {
        return businessRule
    }

    fun setBusinessRule(businessRule: Businessrule?) {
        this.businessRule = businessRule
    }

    fun isPickUpAvailable(): Boolean {
        return isPickUpAvailable
    }

    fun setPickUpAvailable(isPickUpAvailable: Boolean) {
        this.isPickUpAvailable = isPickUpAvailable
    }

    fun isDeliveryAvailable(): Boolean {
        return isDeliveryAvailable
    }

    fun setDeliveryAvailable(isDeliveryAvailable: Boolean) {
        this.isDeliveryAvailable = isDeliveryAvailable
    }

    override fun onContinueClick() {
        EventBus.getDefault().post(AppConstants.HOMETAB)
    }

    /**
     * The activity and dialog callback must be set here before any slot request, since the
     * response handler relies on both.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity = requireActivity()
        login = getUserObject(mActivity)
        onDialogClickResponse = this
        (view!!.findViewById(R.id.linTimeSlot) as LinearLayout).visibility = View.GONE
        (view!!.findViewById(R.id.linPreBookedSlot) as LinearLayout).visibility = View.GONE
        getBusinessRules()
    }

}
