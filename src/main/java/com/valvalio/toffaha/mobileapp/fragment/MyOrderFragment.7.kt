package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.advertisement.FullPageAdvertisementRequest
import com.valvalio.toffaha.mobileapp.model.advertisement.FullPageAdvertisementRequestModel
import com.valvalio.toffaha.mobileapp.model.alert.AlertResponse
import com.valvalio.toffaha.mobileapp.model.alert.AlertResponseDataItem
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryRequest
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryRequestModel
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryResponse
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryResponseArea
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryResponseBusinessrule
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.DateTime
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyOrderFragment : BaseFragment(),
    View.OnClickListener, OnDialogClickResponse {
    private var currentStep = 1

    var mActivity: Activity? = null

    private var selectedCustomerAddress: CustomerAddress? = null

    var alertMsg: String = ""

    var businessExpressDeliveryRule: ExpressDeliveryResponseBusinessrule? = null
    var businessExpressDeliveryArea: ExpressDeliveryResponseArea? = null
    var isExpressDeliveryAvailable: Boolean = false

    var isExpressDelivery: Boolean = false

    /**
     * get Delivery Message
     */
    fun getAlertMessage(isShowDialog: Boolean) {
        // call WS to get the alert messages
        if (BaseActivity.isNetworkAvailable()) {
            //show dialog only when requested
            if (isShowDialog) {
                // Both requests may call showDialog. Each one dismisses in its own callback, so
                // the dialog shows again between the two calls.
                showDialog()
            }
            val request =
                AppConstants.get_alert_messages.let {
                    FullPageAdvertisementRequest(
                        it,
                        FullPageAdvertisementRequestModel(
                            apitoken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                            devicetype = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                            secureid = BaseActivity.getSecureId(BaseActivity.mActivity!!),
                        ),
                    )
                }

            ToffahaApplication.restClient!!.restServices.getAlertMessage(
                request,
                "https://shop-api.example/admin/rest/server/",
            ).enqueue(
                object : Callback<AlertResponse> {
                    override fun onFailure(
                        call: Call<AlertResponse?>,
                        t: Throwable,
                    ) {
                        // On failure only the dialog is closed. No message is shown and the
                        // express check is not run.
                        dismissDialog()
                    }

                    override fun onResponse(
                        call: Call<AlertResponse?>,
                        response: Response<AlertResponse?>,
                    ) {
                        dismissDialog()
                        val fullPageAdvertisementResponse: AlertResponse? = response.body()
                        if (fullPageAdvertisementResponse == null) return
                        try {
                            // The third argument is true here and false for the express request,
                            // so the two validity checks are done differently.
                            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, fullPageAdvertisementResponse, true)) {
                                getDeliveryMessage(
                                    fullPageAdvertisementResponse.data as List<AlertResponseDataItem>,
                                    isShowDialog,
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                },
            )
        }
    }

    fun getDeliveryMessage(
        list: List<AlertResponseDataItem>,
        isShowDialog: Boolean,
    ) {
        var dayName = ""
        var currentHour = 0
        var currentMinute = 0
        // If reading the clock fails, dayName stays empty and the time stays 00:00. The non-Friday
        // rules are then checked against midnight.
        try {
            dayName = DateTime.getDayOfWeekFromDate(DateTime.getDate())
            val time = DateTime.getTime()
            currentHour = DateTime.getHourFromFullTime(time).toInt()
            currentMinute = DateTime.getMinuteFromFullTime(time).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The day name is compared in lowercase with the default locale, so only a day name that
        // lowercases to "friday" selects the Friday rules.
        var isWeekEnd = TextUtils.equals(dayName.lowercase(Locale.getDefault()), "friday")

        // There is no break after a match, so when windows overlap the last matching item in list
        // order wins. If nothing matches, alertMsg keeps whatever it held before this call.
        for (item in list) {
            val startHour = DateTime.getHourFromFullTime(item.startTime).toInt()
            val startMinute = DateTime.getMinuteFromFullTime(item.startTime).toInt()
            val endHour = DateTime.getHourFromFullTime(item.endTime).toInt()
            val endMinute = DateTime.getMinuteFromFullTime(item.endTime).toInt()
            val dayType = item.dayType.toInt()

            // On Friday only day type 0 applies, on other days only day type 1
            if (isWeekEnd) {
                if (dayType == 0) {
                    // check hour is not lesser than the start hour in case
                    // they are same then check the minute and then check the the end hour and minute
                    if (currentHour > startHour || (currentHour == startHour && currentMinute >= startMinute)) {
                        // Both bounds are inclusive, so a window ending at 14:30 still matches at
                        // 14:30. A window whose end is earlier than its start (one that crosses
                        // midnight) never matches.
                        if (currentHour < endHour || (currentHour == endHour && currentMinute <= endMinute)) {
                            alertMsg = if (AppConstants.isEnglishLang()) item.messageEn else item.messageAr
                        }
                    }
                }
            } else {
                if (dayType == 1) {
                    // check hour is not lesser than the start hour in case
                    // they are same then check the minute and then check the the end hour and minute
                    if (currentHour > startHour || (currentHour == startHour && currentMinute >= startMinute)) {
                        // Both bounds are inclusive, so a window ending at 14:30 still matches at
                        // 14:30. A window whose end is earlier than its start (one that crosses
                        // midnight) never matches.
                        if (currentHour < endHour || (currentHour == endHour && currentMinute <= endMinute)) {
                            alertMsg = if (AppConstants.isEnglishLang()) item.messageEn else item.messageAr
                        }
                    }
                }
            }
        }
        // The message text is set but both the text view and its container are hidden here.
        // checkExpressDelivery may show linMsg again, but only on step 3.
        view!!.findViewById<TextViewPlus>(R.id.tvAlertMessage).text = alertMsg
        view!!.findViewById<TextViewPlus>(R.id.tvAlertMessage).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.linMsg).visibility = View.GONE
        // The express-delivery request is chained after the alert result, so it only runs when the
        // alert response arrived and was valid. A failed alert call leaves the express state
        // untouched.
        getExpressDelivery(isShowDialog)
    }

    fun getExpressDelivery(isShowDialog: Boolean) {
        // call WS to get the express delivery
        if (BaseActivity.isNetworkAvailable()) {
            //show dialog only when requested
            if (isShowDialog) {
                showDialog()
            }

            val request =
                AppConstants.check_express_delivery.let {
                    // A logged-in user is identified by the stored user id. A guest falls back to
                    // the device secure id, which is also sent separately as secureid.
                    val customerId =
                        if (BaseActivity.isLogined())
                            SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, "")
                        else BaseActivity.getSecureId(mActivity!!)
                    ExpressDeliveryRequest(
                        it,
                        ExpressDeliveryRequestModel(
                            areaId = selectedCustomerAddress!!.areaId,
                            customerid = customerId,
                            apitoken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                            devicetype = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                            secureid = BaseActivity.getSecureId(BaseActivity.mActivity!!),
                        ),
                    )
                }

            ToffahaApplication.restClient!!.restServices.getExpressDelivery(
                request,
                "https://shop-api.example/admin/rest/server/",
            ).enqueue(
                object : Callback<ExpressDeliveryResponse> {
                    override fun onFailure(
                        call: Call<ExpressDeliveryResponse?>,
                        t: Throwable,
                    ) {
                        dismissDialog()
                    }

                    override fun onResponse(
                        call: Call<ExpressDeliveryResponse?>,
                        response: Response<ExpressDeliveryResponse?>,
                    ) {
                        dismissDialog()
                        // A null body is dropped silently, after the dialog has already been
                        // dismissed.
                        val fullPageAdvertisementResponse: ExpressDeliveryResponse = response.body() ?: return

                        try {
                            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, fullPageAdvertisementResponse, false)) {
                                // Both rule and area are replaced together, so
                                // checkExpressDelivery never mixes fields from two responses.
                                val data = fullPageAdvertisementResponse.data!!
                                businessExpressDeliveryRule = data.businessrule
                                businessExpressDeliveryArea = data.area
                                // isCheckOutCall is false because this refresh comes from loading
                                // the screen, not from checkout.
                                checkExpressDelivery(false, isShowDialog)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                },
            )
        }
    }

    fun checkExpressDelivery(
        isCheckOutCall: Boolean,
        isShowDialog: Boolean,
    ) {
        // With no business rule, or a rule that does not say "1", express delivery is turned off
        // for the fragment and in AppConstants, and the method exits before the area is read. This
        // makes the area's "!!" safe only when a rule is present.
        if (businessExpressDeliveryRule == null || businessExpressDeliveryRule!!.isExpressDeliveryShow!! != "1") {
            isExpressDeliveryAvailable = false
            isExpressDelivery = false
            AppConstants.setExpressDeliverySelect(false)
            renderAllAvailableAddresses()
            view!!.findViewById<LinearLayout>(R.id.linExpressDelivery).visibility = View.GONE
            if (isCheckOutCall) {
                setMinOrderCheckout()
            }
            return
        }

        // The business rule allows express delivery. Whether it is actually available now depends
        // on the area's own flag.
        if (businessExpressDeliveryArea!!.isExpressDeliveryShow!! != "1") {
            // linMsg is only touched on step 3, so on other steps it stays as getDeliveryMessage
            // left it.
            if (currentStep == 3) {
                view!!.findViewById<LinearLayout>(R.id.linMsg).visibility = View.GONE
            }
            isExpressDeliveryAvailable = false
            isExpressDelivery = false
            AppConstants.setExpressDeliverySelect(false)
        } else {
            if (currentStep == 3) {
                view!!.findViewById<LinearLayout>(R.id.linMsg).visibility = View.VISIBLE
            }
            isExpressDeliveryAvailable = true
            view!!.findViewById<LinearLayout>(R.id.linExpressDelivery).visibility = View.VISIBLE
        }

        if (AppConstants.isEnglishLang()) {
            view!!.findViewById<TextViewPlus>(R.id.tvMsgExpressDelivery).text = businessExpressDeliveryArea!!.expressDeliveryTimeMsgEn
        } else {
            view!!.findViewById<TextViewPlus>(R.id.tvMsgExpressDelivery).text = businessExpressDeliveryArea!!.expressDeliveryTimeMsgAr
        }

        // The click listener is reassigned on every check. This replaces the old listener rather
        // than adding another one.
        view!!.findViewById<TextViewPlus>(R.id.tvExpressDelivery).setOnClickListener {
            showExpressDeliveryConfirmationDialog()
        }
        // On checkout the minimum-order check runs after the express state is settled, on both the
        // early-return path and this one.
        if (isCheckOutCall) {
            setMinOrderCheckout()
        }
    }

    companion object
}
