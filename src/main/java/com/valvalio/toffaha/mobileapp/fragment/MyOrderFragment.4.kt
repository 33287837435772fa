package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.os.Handler
import android.util.Base64
import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.model.timeslot.SaveSlotResponse
import com.valvalio.toffaha.mobileapp.model.timeslot.SlotRequest
import com.valvalio.toffaha.mobileapp.model.timeslot.SlotRequestModel
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import java.nio.charset.Charset
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var savedddressId: String? = null
    private var businessRule: Businessrule? = null

    /**
     * Option codes: 1 is pickup-or-delivery, 2 is pickup; 0 in PICKUP_SELECTED_DELIVERY_OPTION
     * means no option has been chosen yet.
     */
    private var PICKUP_DELIVERY_SELECTED: Int = 1
    private var PICKUP_SELECTED_DELIVERY_OPTION: Int = 0
    private var PICKUP_SELECTED: Int = 2

    private var selectedTimeSlot: TimeSlotOrderSlot? = null

    private var isDeliveryAvailable: Boolean = false
    private var isPickUpAvailable: Boolean = false
    var mActivity: Activity? = null


    fun getPreDeliverySlot() {
        if (BaseActivity.isNetworkAvailable()) {
            var rostRequestModel = if (BaseActivity.isLogined())
                CartCountRequestModel(
                    SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!))
            else
                CartCountRequestModel(
                    BaseActivity.getSecureId(BaseActivity.mActivity!!),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(BaseActivity.mActivity!!))

            var request =
                CartCountRequest(AppConstants.get_pre_booked_slot, rostRequestModel)
            val call: Call<SaveSlotResponse> =
                ToffahaApplication.getRestClient()!!.restServices.getPreDeliverySlot(
                    request,
                    "https://shop.example/admin/rest/server/"
                )

            call.enqueue(object : Callback<SaveSlotResponse> {
                override fun onResponse(
                    call: Call<SaveSlotResponse>,
                    response: Response<SaveSlotResponse>
                ) {
                    // The shared slot is reset before the body check, so a null body or an invalid
                    // response still leaves an empty TimeSlotOrderSlot rather than a stale one
                    // from an earlier call.
                    AppConstants.selectedTimeSlot = TimeSlotOrderSlot()
                    val responses = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, responses, false)) {
                            AppConstants.selectedTimeSlot = TimeSlotOrderSlot()
                            AppConstants.selectedTimeSlot!!.booking_type =
                                responses.data.bookingType
                            AppConstants.selectedTimeSlot!!.id = responses.data.slotId
                            AppConstants.selectedTimeSlot!!.date = responses.data.date
                            AppConstants.selectedTimeSlot!!.pre_slot_id = responses.data.preSlotId
                            AppConstants.selectedTimeSlot!!.startTime = responses.data.startTime
                            AppConstants.selectedTimeSlot!!.endTime = responses.data.endTime
                            AppConstants.selectedTimeSlot!!.slot = responses.data.slot
                            AppConstants.selectedTimeSlot!!.slotAr = responses.data.slotAr
                            AppConstants.selectedTimeSlot!!.day = responses.data.day
                            // slotName takes the day value, not a separate slot name from the
                            // response.
                            AppConstants.selectedTimeSlot!!.slotName = responses.data.day
                            AppConstants.selectedTimeSlot!!.day_ar = responses.data.day_ar
                            AppConstants.selectedTimeSlot!!.isExpressDelivery =
                                responses.data.expressDelivery
                        } else {
                            // With no pre-booked slot, the home tab event is posted only when
                            // pickup or delivery is offered and express delivery was not chosen
                            // from home.
                            if ((BaseActivity.isPickUpAvailable() || isDeliveryAvailable()) && !AppConstants.isExpressDeliverySelectFromHome) {
                                EventBus.getDefault().post(AppConstants.HOMETAB)
                                // The posted runnable is empty, so this delay schedules nothing
                                // visible.
                                Handler().postDelayed({ }, 1500)
                            }
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                    // Runs in its own try so the slot labels are still refreshed when filling the
                    // slot from the response throws.
                    try {
                        setSelectedSlots()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<SaveSlotResponse>, t: Throwable) {
                }
            })

        }
    }

    fun callViewAfterBusinessRules() {
        savedddressId = SharedPreferenceUtil.getPreference(
            mActivity!!,
            SharedPreferenceUtil.SP_LastSelectedAddressId,
            ""
        )
        // The stored business rule defaults to an empty Businessrule, so the null check below
        // never fails; flags left unset leave both options unavailable.
        this.businessRule = SharedPreferenceUtil.getCustomObject(
            mActivity!!,
            SharedPreferenceUtil.business_rule, Businessrule()
        ) as Businessrule
        if (businessRule != null) {
            // Flags are compared against the string "1"; any other value, including null, keeps
            // the option off.
            if (businessRule!!.isPickupOrderSlotsShow.equals("1")) {
                isPickUpAvailable = true
            }
            if (businessRule!!.isDeliveryOrder.equals("1")) {
                isDeliveryAvailable = true
            }

            // The pre-booked slot is fetched only when at least one fulfilment option is enabled.
            if (isPickUpAvailable || isDeliveryAvailable) {
                getPreDeliverySlot()
            }
        }


        // Location client and init() run whether or not the business rule enabled any option.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity!!)

        init()
    }

    fun setSelectedSlots() {
        if (BaseActivity.isSlotSelected()) {
            // Only booking_type "1" in any letter case maps to PICKUP_DELIVERY_SELECTED; null or
            // any other value falls back to PICKUP_SELECTED.
            if (AppConstants.selectedTimeSlot!!.booking_type != null && AppConstants.selectedTimeSlot!!.booking_type.equals(
                    "1",
                    ignoreCase = true
                )
            ) {
                PICKUP_SELECTED_DELIVERY_OPTION = PICKUP_DELIVERY_SELECTED
            } else {
                PICKUP_SELECTED_DELIVERY_OPTION = PICKUP_SELECTED
            }

            this.selectedTimeSlot = AppConstants.selectedTimeSlot!!


            // English shows day and slot on two lines; otherwise the Arabic day_ar and slotAr
            // fields are used.
            if (AppConstants.isEnglishLang) {
                requireView().findViewById<TextViewPlus>(R.id.tvPreBookedSlotDateAndTime).text =
                    AppConstants.selectedTimeSlot!!.day + "\n" + AppConstants.selectedTimeSlot!!.slot
            } else {
                requireView().findViewById<TextViewPlus>(R.id.tvPreBookedSlotDateAndTime).text =
                    AppConstants.selectedTimeSlot!!.day_ar + "\n" + AppConstants.selectedTimeSlot!!.slotAr
            }

            // isClickable is captured by both the listener and the runnable, so each registration
            // of the listener gets its own gate.
            var isClickable = true
            var mHandler: Handler? = Handler()
            var runnableEdit: Runnable? = Runnable { isClickable = true }

            requireView().findViewById<TextViewPlus>(R.id.tvPreBookEdit)
                .setOnClickListener {
                    // Ignore repeated taps until the delayed runnable re-enables the button
                    if (isClickable) {
                        isClickable = false
                        // Re-enables taps after 1000 ms; a second tap inside that window is
                        // dropped.
                        mHandler!!.postDelayed(runnableEdit!!, 1000)
                    }
                }
        } else {
            // Without a selected slot the view falls through to the delivery-or-pickup choice.
            deliveryOrPickup()
        }
    }

    fun getDeliverySlotsForEdit() {
        if (BaseActivity.isNetworkAvailable()) {
            // The trailing "2" is sent unchanged for both the delivery and pickup requests.
            var rostRequestModel = SlotRequestModel(
                SharedPreferenceUtil.getPreference(
                    BaseActivity.mActivity!!,
                    SharedPreferenceUtil.userId,
                    ""
                ), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(BaseActivity.mActivity!!),
                "2"
            )

            var request =
                SlotRequest(AppConstants.get_delivery_slots_v4, rostRequestModel)

            // Reads the option from BaseActivity, not this fragment's own
            // PICKUP_SELECTED_DELIVERY_OPTION, to choose between the delivery and pickup slot
            // endpoints.
            if (BaseActivity.PICKUP_SELECTED_DELIVERY_OPTION == BaseActivity.PICKUP_SELECTED) {
                request = SlotRequest(AppConstants.get_pickup_slots, rostRequestModel)
            }
            val call: Call<TimeSlotResponse> =
                ToffahaApplication.getRestClient()!!.restServices.getDeliverySlots(
                    request,
                    "https://shop.example/admin/rest/server/"
                )
            call.enqueue(object : Callback<TimeSlotResponse> {
                override fun onResponse(
                    call: Call<TimeSlotResponse>,
                    response: Response<TimeSlotResponse>
                ) {
                    val responses = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, responses, true)) {
                            // Hidden first so an empty slot list leaves the edit button gone;
                            // shown only when at least one slot comes back.
                            requireView().findViewById<TextViewPlus>(R.id.tvPreBookEdit).visibility =
                                View.GONE
                            if (!responses.data.isNullOrEmpty()) {
                                requireView().findViewById<TextViewPlus>(R.id.tvPreBookEdit).visibility =
                                    View.VISIBLE
                            }
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<TimeSlotResponse>, t: Throwable) {
                }
            })
        }
    }


    /**
     * Returns the Base64 of the UTF-8 bytes of text, e.g. "abc" gives "YWJj" followed by a
     * newline, since Base64.DEFAULT wraps lines; returns "" if encoding throws.
     */
    fun getEncodedString(text: String): String {
        var base64 = ""
        try {
            val charset = Charset.forName("UTF-8")
            val encoder = charset.encode(text)
            // The buffer is sized to limit(), not capacity(), so only the encoded bytes are
            // copied.
            val clearData = ByteArray(encoder.limit())
            encoder[clearData]
            base64 = Base64.encodeToString(clearData, Base64.DEFAULT)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return base64
    }

    companion object

}
