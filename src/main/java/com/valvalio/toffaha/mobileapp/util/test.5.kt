/*
 * Runs a chain of three asynchronous service calls for a checkout screen. It fetches timed alert
 * messages, shows the one matching the current day and time, loads the express delivery rule and
 * area for the selected address, and finally asks whether express delivery is available. Each step
 * starts the next only from a successful response callback, so a network failure, empty body or
 * invalid response ends the chain after the progress dialog is dismissed. Results are kept in
 * fields (alertMsg, businessExpressDeliveryRule, businessExpressDeliveryArea, isExpressDelivery,
 * deliveryCharges) that the later UI updates and the confirmation dialog read back.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.fragment.BaseFragment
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
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class test : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    /**
     * Serves as the Context for preferences and the dialog; it is dereferenced with !!, so it must
     * be assigned before the express delivery calls or the dialog run.
     */
    internal var mActivity: Activity? = null
    /**
     * Cart subtotal that the delivery charge is added to, e.g. 12.5 plus a charge of "1.500" gives
     * a total of 14.0 before formatting.
     */
    internal var mTotalCartAmount = 0f

    private var deliveryCharges = "0"
    /**
     * Its areaId is sent by both express delivery requests through !!, so an address must be
     * selected before getExpressDelivery or checkExpressDelivery is called.
     */
    private var selectedCustomerAddress: CustomerAddress? = null

    /**
     * Does nothing when offline; otherwise posts the get_alert_messages request and, on a valid
     * body, hands the items to getDeliveryMessage. isShowDialog is passed down the whole chain and
     * decides whether each step shows the progress dialog.
     */
    fun getAlertMessage(isShowDialog: Boolean) {
        if (BaseActivity.isNetworkAvailable()) {
            if (isShowDialog)
                showDialog()

            val reqParams = FullPageAdvertisementRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(BaseActivity.mActivity!!)
            )
            val request = FullPageAdvertisementRequest(AppConstants.get_alert_messages, reqParams)

            // The call is enqueued, so this method returns at once and the callbacks run later;
            // both callbacks dismiss the progress dialog first.
            ToffahaApplication.restClient!!.restServices.getAlertMessage(
                request, "https://shop.example/admin/rest/server/"
            ).enqueue(object : Callback<AlertResponse?> {
                override fun onFailure(call: Call<AlertResponse?>, t: Throwable) {
                    dismissDialog()
                }

                override fun onResponse(
                    call: Call<AlertResponse?>,
                    response: Response<AlertResponse?>
                ) {
                    dismissDialog()
                    try {
                        // A null body returns without further steps, which stops the chain here.
                        val responseModel = response.body() ?: return
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, responseModel, true)) {
                            // Any exception thrown further down the chain, such as a failed number
                            // parse in getDeliveryMessage, lands in the catch below and is only
                            // printed.
                            getDeliveryMessage(responseModel.data as List<AlertResponseDataItem>, isShowDialog)
                        }
                    } catch (exc: Exception) {
                        exc.printStackTrace()
                    }
                }
            })
        }
    }

    /**
     * Picks the alert text for the current moment, shows it in the message box, then continues
     * with getExpressDelivery.
     */
    fun getDeliveryMessage(
        list: List<AlertResponseDataItem>,
        isShowDialog: Boolean
    ) {
        var hr = 0
        var min = 0


        var dayOfTheWeek = ""
        // If reading the date or time fails, hr and min stay 0 and dayOfTheWeek stays empty, so
        // the non-Friday rules are checked against midnight.
        try {
            dayOfTheWeek = DateTime.getDayOfWeekFromDate(DateTime.getDate())
            val time = DateTime.getTime()
            hr = DateTime.getHourFromFullTime(time).toInt()
            min = DateTime.getMinuteFromFullTime(time).toInt()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Lowercasing makes the match independent of the capitalization of the returned day name.
        val isFriday = TextUtils.equals(dayOfTheWeek.lowercase(Locale.getDefault()), "friday")

        // dayType 0 marks messages for Fridays, 1 for the other days;
        // the message applies while the current time is inside its start/end window
        list.forEach { item->
            val startHour = DateTime.getHourFromFullTime(item.startTime).toInt()
            val startMin = DateTime.getMinuteFromFullTime(item.startTime).toInt()
            val endHour = DateTime.getHourFromFullTime(item.endTime).toInt()
            val endMin = DateTime.getMinuteFromFullTime(item.endTime).toInt()
            // Only the values 0 and 1 are ever matched; text that is not a number throws and is
            // caught in the calling onResponse.
            val dayType = item.dayType.toInt()

            if (isFriday) {
                if (dayType == 0) {
                    // Both ends of the window are inclusive: at 13:05, an item from 09:30 to 13:05
                    // matches, because 13 > 9 passes the start test and 13 == 13 with 5 <= 5
                    // passes the end test. A window whose end is earlier than its start, such as
                    // 22:00 to 02:00, matches no time.
                    if (hr > startHour || (hr == startHour && min >= startMin)) {
                        if (hr < endHour || (hr == endHour && min <= endMin)) {
                            // Each matching item overwrites alertMsg, so the last match in list
                            // order wins; with no match the previous value stays.
                            alertMsg = if (AppConstants.isEnglishLang) item.messageEn else item.messageAr
                        }
                    }
                }
            } else {
                if (dayType == 1) {
                    if (hr > startHour || (hr == startHour && min >= startMin)) {
                        if (hr < endHour || (hr == endHour && min <= endMin))

                            alertMsg = if (AppConstants.isEnglishLang) item.messageEn else item.messageAr
                    }
                }
            }

        }


        // The message box is made visible even when alertMsg is still empty.
        requireView().findViewById<TextViewPlus>(R.id.tvAlertMessage).text = alertMsg
        requireView().findViewById<LinearLayout>(R.id.linMsg).visibility = View.VISIBLE

        // The chain goes on whether or not any message matched.
        getExpressDelivery(isShowDialog)

    }

    /**
     * Starts empty and keeps its last value across calls, because getDeliveryMessage only assigns
     * it when an item matches.
     */
    var alertMsg: String = ""
    /**
     * Filled by getExpressDelivery and read for the express delivery type texts in
     * checkExpressDelivery.
     */
    var businessExpressDeliveryRule: ExpressDeliveryResponseBusinessrule? = null
    /**
     * Filled by getExpressDelivery; supplies the time message and charge to checkExpressDelivery
     * and to the confirmation dialog, which dereference it with !!.
     */
    var businessExpressDeliveryArea: ExpressDeliveryResponseArea? = null
    /**
     * Loads the express delivery rule and area for the selected address's area and, on a valid
     * response, stores them and calls checkExpressDelivery.
     */
    fun getExpressDelivery(isShowDialog: Boolean) {
        if (BaseActivity.isNetworkAvailable()) {
            if (isShowDialog)
                showDialog()

            // Logged-in users are identified by their stored user id, defaulting to empty text;
            // guests send the secure device id instead.
            val userId = if (BaseActivity.isLogined()) {
                SharedPreferenceUtil.getPreference(
                    mActivity!!,
                    SharedPreferenceUtil.userId, ""
                )
            } else
                BaseActivity.getSecureId(mActivity!!)

            val reqParams = ExpressDeliveryRequestModel(
                selectedCustomerAddress!!.areaId, userId,
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(BaseActivity.mActivity!!)
            )
            val request = ExpressDeliveryRequest(AppConstants.check_express_delivery, reqParams)

            ToffahaApplication.restClient!!.restServices.getExpressDelivery(
                request, "https://shop.example/admin/rest/server/"
            ).enqueue(object : Callback<ExpressDeliveryResponse?> {
                override fun onFailure(call: Call<ExpressDeliveryResponse?>, t: Throwable) {
                    dismissDialog()
                }

                override fun onResponse(
                    call: Call<ExpressDeliveryResponse?>,
                    response: Response<ExpressDeliveryResponse?>
                ) {
                    dismissDialog()
                    try {
                        val responseModel = response.body() ?: return
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, responseModel, false)) {
                            // The !! makes a valid response without data throw, which the catch
                            // below only prints, so the chain stops.
                            val data = responseModel.data!!
                            businessExpressDeliveryRule = data.businessrule
                            businessExpressDeliveryArea = data.area

                            // false makes checkExpressDelivery update the delivery section instead
                            // of calling placeIntentAnOrder.
                            checkExpressDelivery(false, isShowDialog)


                        }
                    } catch (exc: Exception) {
                        exc.printStackTrace()
                    }
                }
            })
        }
    }

    /**
     * Set from the server's availability code and by the dialog buttons; the last writer wins.
     */
    var isExpressDelivery = false

    /**
     * Posts final_check_express_delivery for the same area and user. With isCheckOutCall true the
     * response goes to placeIntentAnOrder; otherwise the delivery section is updated and the
     * confirmation dialog is shown.
     */
    fun checkExpressDelivery(isCheckOutCall: Boolean, isShowDialog: Boolean) {
        if (BaseActivity.isNetworkAvailable()) {
            if (isShowDialog)
                showDialog()
            val userId = if (BaseActivity.isLogined()) {
                SharedPreferenceUtil.getPreference(
                    mActivity!!,
                    SharedPreferenceUtil.userId, ""
                )
            } else
                BaseActivity.getSecureId(mActivity!!)

            val reqParams = ExpressDeliveryRequestModel(
                selectedCustomerAddress!!.areaId, userId,
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(BaseActivity.mActivity!!)
            )
            val request = ExpressDeliveryRequest(AppConstants.final_check_express_delivery, reqParams)

            ToffahaApplication.restClient!!.restServices.checkExpressDelivery(
                request, "https://shop.example/admin/rest/server/"
            ).enqueue(object : Callback<ExpressDeliveryResponse?> {
                override fun onFailure(call: Call<ExpressDeliveryResponse?>, t: Throwable) {
                    dismissDialog()
                }

                override fun onResponse(
                    call: Call<ExpressDeliveryResponse?>,
                    response: Response<ExpressDeliveryResponse?>
                ) {
                    dismissDialog()
                    try {
                        val responseModel = response.body() ?: return
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, responseModel, true)) {
                            // Only code 2 enables express delivery; -1, 0 and 1 disable it, and
                            // any other value leaves the flag as it was.
                            when (responseModel.data.isExpressAvailable) {
                                -1 -> isExpressDelivery = false
                                0 -> isExpressDelivery = false
                                1 -> isExpressDelivery = false
                                2 -> isExpressDelivery = true
                            }

                            // On the checkout path no delivery texts change and no dialog is
                            // shown.
                            if (isCheckOutCall) {
                                placeIntentAnOrder(responseModel.data)
                            } else {
                                if (isExpressDelivery) {
                                    // The delivery type, date and time selectors are locked while
                                    // express delivery is applied.
                                    llSelectDelivery.isEnabled = false
                                    llSelectDeliveryDate.isEnabled = false
                                    llSelectDeliveryTime.isEnabled = false
                                    if (AppConstants.isEnglishLang) {
                                        tv_Delivery_Type.text =
                                            businessExpressDeliveryRule!!.expressDeliveryTypeEn


                                        tv_Delivery_Time.text =
                                            businessExpressDeliveryArea!!.expressDeliveryTimeMsgEn
                                    } else {
                                        tv_Delivery_Type.text =
                                            businessExpressDeliveryRule!!.expressDeliveryTypeAr


                                        tv_Delivery_Time.text =
                                            businessExpressDeliveryArea!!.expressDeliveryTimeMsgAr
                                    }

                                    tv_Delivery_Date.text = getDate()


                                    // The area's express charge replaces the current charge and is
                                    // shown together with the currency label.
                                    deliveryCharges =
                                        businessExpressDeliveryArea!!.expressDeliveryCharge
                                    requireView().findViewById<TextViewPlus>(R.id.tvDeliveryCharges).text =
                                        "${getString(R.string.delivery_charges)} $deliveryCharges ${
                                            getString(R.string.kd)
                                        }"
                                    // e.g. a subtotal of 12.5 and a charge of "1.500" give 14.0,
                                    // which is also shown below as the checkout total and the
                                    // payment amount.
                                    paymentAmount =
                                        mTotalCartAmount.toFloat() + deliveryCharges.toFloat()
                                    placeOrderRequest!!.deliveryAmountCharges = deliveryCharges



                                    requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_DeliveryCharges).text =
                                        "${BaseActivity.getDecimalFormat(deliveryCharges.toDouble())}"
                                    requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text =
                                        "${BaseActivity.getDecimalFormat((mTotalCartAmount + deliveryCharges.toFloat()).toDouble())}"
                                    requireView().findViewById<TextView>(R.id.tvConfirm_PaymentAmount).text =
                                        "${
                                            BaseActivity.getDecimalFormat(paymentAmount.toDouble())
                                        }"
                                    // Re-applies the stored wallet amount, defaulting to "0", so
                                    // that it is calculated against the new total.
                                    setWalletAmount(
                                        SharedPreferenceUtil.getPreference(
                                            mActivity!!,
                                            SharedPreferenceUtil.wallet_amount, "0"
                                        ).toFloat(), false
                                    )
                                    showExpressDeliveryConfirmationDialog()
                                } else {
                                    // When express delivery is not available, the dialog is still
                                    // shown, so the user can choose it or decline.
                                    isExpressDelivery = false
                                    showExpressDeliveryConfirmationDialog()
                                }
                            }
                        } else {
                            // An invalid response also opens the dialog, which reads the area
                            // stored by getExpressDelivery.
                            showExpressDeliveryConfirmationDialog()
                        }
                    } catch (exc: Exception) {
                        exc.printStackTrace()
                    }
                }
            })
        }
    }

    /**
     * Builds a modal dialog that cannot be cancelled by back or an outside touch, so the user must
     * pick one of the two actions. It shows the area's express time message and charge.
     */
    internal fun showExpressDeliveryConfirmationDialog() {
        val mDialog = Dialog(mActivity!!)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.layout_dialog_express_delivery_alert)
        mDialog.setCancelable(false)
        mDialog.setCanceledOnTouchOutside(false)
        val window = mDialog.window!!

        // The animation is set on the live attributes before they are copied into wlp below, so it
        // is kept when wlp is assigned back.
        window.attributes.windowAnimations =
            R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(mDialog.window!!.attributes)
        // Full width and content height take effect only after wlp is assigned to the window
        // attributes a few lines down.
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = wlp

        val message =
            if (AppConstants.isEnglishLang) businessExpressDeliveryArea!!.expressDeliveryTimeMsgEn else businessExpressDeliveryArea!!.expressDeliveryTimeMsgAr

        mDialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog).text =
            message
        val priceMessage =
            "${getString(R.string.express_delivery_charges)} ${businessExpressDeliveryArea!!.expressDeliveryCharge} ${
                getString(R.string.kd)
            }"
        mDialog.findViewById<TextView>(R.id.tvAlertPrice_AlertDialog).text =
            priceMessage

        val tvAction1_AlertDialog =
            mDialog.findViewById<TextView>(R.id.tvAction1_AlertDialog)
        val tvAction2_AlertDialog =
            mDialog.findViewById<TextView>(R.id.tvAction2_AlertDialog)
        tvAction1_AlertDialog.visibility = View.VISIBLE
        tvAction2_AlertDialog.visibility = View.VISIBLE


        // Accepting sets express delivery, takes the area's charge and refreshes the charge, total
        // and payment texts and the wallet amount; unlike checkExpressDelivery, it does not change
        // paymentAmount or placeOrderRequest.
        tvAction2_AlertDialog.setOnClickListener {
            mDialog.cancel()
            isExpressDelivery = true

            deliveryCharges = businessExpressDeliveryArea!!.expressDeliveryCharge


            requireView().findViewById<TextViewPlus>(R.id.tvDeliveryCharges).text =
                "${getString(R.string.delivery_charges)} $deliveryCharges ${
                    getString(R.string.kd)
                }"

            // Parsed here without a surrounding try, so a charge that is not numeric throws from
            // this click handler.
            val deliveryChargesAmount: Float = deliveryCharges.toFloat()
            requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_DeliveryCharges).text =
                "${BaseActivity.getDecimalFormat(deliveryChargesAmount.toDouble())}"
            requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_Total).text =
                "${BaseActivity.getDecimalFormat((mTotalCartAmount + deliveryCharges.toFloat()).toDouble())}"
            requireView().findViewById<TextView>(R.id.tvConfirm_PaymentAmount).text =
                "${BaseActivity.getDecimalFormat((mTotalCartAmount + deliveryCharges.toFloat()).toDouble())}"

            setWalletAmount(
                SharedPreferenceUtil.getPreference(
                    mActivity!!,
                    SharedPreferenceUtil.wallet_amount, "0"
                ).toFloat(), false
            )

        }
        // Declining clears the flag and hands control to renderAllAvailableAddresses.
        tvAction1_AlertDialog.setOnClickListener {
            mDialog.cancel()
            isExpressDelivery = false
            renderAllAvailableAddresses()
        }
        // Both listeners cancel the dialog before updating state, so it closes even if a later
        // step throws.
        mDialog.show()
    }

    companion object
}
