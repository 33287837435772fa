package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.product.PromocodeRequest
import com.valvalio.toffaha.mobileapp.model.product.PromocodeRequestModel
import com.valvalio.toffaha.mobileapp.model.promocode.PromoCodeData
import com.valvalio.toffaha.mobileapp.model.promocode.PromocodeResponse
import com.valvalio.toffaha.mobileapp.model.timeslot.CheckAreaSlotData
import com.valvalio.toffaha.mobileapp.model.timeslot.CheckAreaSlotRequest
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Checkout screen that applies promo codes and checks that the chosen time slot is valid for the
 * selected area before moving on to the address step.
 */
class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse {
    private var selectedTimeSlot: TimeSlotOrderSlot? = null
    var mActivity: Activity? = null
    private var selectedCustomerAddress: CustomerAddress? = null
    var tempSelectedAdd: CustomerAddress? = null

    companion object

    /**
     * No check is done here. The call goes straight to the next checkout step.
     */
    fun checkTimeSlotValidation() {
        callNextLogicForCheckOut()
    }

    fun getPromoCode(promoCode: String, orderAmount: String) {
        // With no network, nothing is sent and nothing is shown to the user. The same holds for
        // the slot check.
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            val baseModel = PromocodeRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(BaseActivity.mActivity!!),
                SharedPreferenceUtil.getPreference(
                    BaseActivity.mActivity!!,
                    SharedPreferenceUtil.userId, ""
                ), promoCode, orderAmount
            )

            val requestModel = PromocodeRequest(
                AppConstants.apply_promo_code,
                baseModel
            )
            val call = ToffahaApplication.restClient!!.restServices!!.applyPromoCode(
                requestModel,
                "https://shop.example/admin/rest/server/"
            )
            call!!.enqueue(object : Callback<PromocodeResponse?> {
                override fun onResponse(
                    call: Call<PromocodeResponse?>,
                    response: Response<PromocodeResponse?>
                ) {
                    // The dialog is dismissed before the body is checked, so the progress
                    // indicator closes on every response, including an empty one.
                    dismissDialog()
                    // An empty body returns quietly. The dialog is already dismissed, but the
                    // promo UI stays as it was and no message is shown.
                    val baseResponseModel = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(
                                BaseActivity.mActivity!!,
                                baseResponseModel as CommonResponseModel,
                                true
                            )
                        ) {
                            val promoCodeData: PromoCodeData = baseResponseModel.data

                            setSelectedPromoCode(promoCodeData.promoCode)
                            // On success the promo entry row is hidden and the server's message
                            // takes its place.
                            requireView().findViewById<LinearLayout>(R.id.linPromo).visibility =
                                View.GONE
                            requireView().findViewById<TextViewPlus>(R.id.tvPromoText).visibility =
                                View.VISIBLE
                            // The message is shown in English or Arabic based on
                            // AppConstants.isEnglishLang.
                            if (AppConstants.isEnglishLang) {
                                requireView().findViewById<TextViewPlus>(R.id.tvPromoText).text =
                                    baseResponseModel.message
                            } else {
                                requireView().findViewById<TextViewPlus>(R.id.tvPromoText).text =
                                    baseResponseModel.messageAr
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<PromocodeResponse?>, t: Throwable) {
                    dismissDialog()
                }
            })
        }
    }

    fun checkSelectedSlotValidForArea(customerAddress: CustomerAddress) {
        if (BaseActivity.isNetworkAvailable()) {
            // A slot with an empty id counts the same as no slot at all.
            if (selectedTimeSlot == null || selectedTimeSlot!!.id.isEmpty()) {
                // No slot chosen yet: forget the last address and ask for a slot again
                SharedPreferenceUtil.setPreference(mActivity!!,SharedPreferenceUtil.SP_LastSelectedAddressId,"")
                // The address is cleared before the list is re-rendered, so no address appears
                // selected when the slot popup opens.
                selectedCustomerAddress = null;
                renderAllAvailableAddresses()
                EventBus.getDefault().post(AppConstants.SLOT_POPUP)
            } else {
            // The area comes from the stored selected_Area_For_Slot preference, not from the
            // customerAddress argument.
            var baseModel = CheckAreaSlotData(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                SharedPreferenceUtil.getPreference(
                    BaseActivity.mActivity!!,
                    SharedPreferenceUtil.selected_Area_For_Slot, ""
                ),
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(BaseActivity.mActivity!!),
                selectedTimeSlot!!.id,
                SharedPreferenceUtil.getPreference(
                    BaseActivity.mActivity!!,
                    SharedPreferenceUtil.userId, ""
                )
            )
            val requestModel = CheckAreaSlotRequest(
                baseModel,
                AppConstants.check_selected_slot_valid_for_area
            )
            val call = ToffahaApplication.restClient!!.restServices!!.checkSelectedSlotValidForArea(
                requestModel,
                "https://shop.example/admin/rest/server/"
            )
            // The slot check reuses PromocodeResponse as its response type. Only its
            // CommonResponseModel part is used, for the validity check.
            call!!.enqueue(object : Callback<PromocodeResponse?> {
                override fun onResponse(
                    call: Call<PromocodeResponse?>,
                    response: Response<PromocodeResponse?>
                ) {
                    // No dialog is shown for this call, so none is dismissed. An empty body
                    // returns without continuing to the address step or reopening the slot popup.
                    val baseResponseModel = response.body() ?: return
                    try {
                        // This passes false to isValidResponse, while the promo call passes true.
                        // Keep each flag as it is unless the behaviour of isValidResponse is meant
                        // to change for that call.
                        if (BaseActivity.isValidResponse(
                                BaseActivity.mActivity!!,
                                baseResponseModel as CommonResponseModel,
                                false
                            )
                        ) {
                            //call next logic

                            callNextLogicForAddress(customerAddress)
                        } else {

                            // A slot the server rejects for this area is cleared and the slot
                            // popup is reopened, so the user must pick a slot again before
                            // continuing with the address.
                            clearSlots()
                            EventBus.getDefault().post(AppConstants.SLOT_POPUP)

                        }
                    } catch (e: java.lang.Exception) {
                        // An exception while handling the response is treated like a rejected
                        // slot. Slots are cleared and the popup is reopened rather than letting
                        // checkout go on.
                        clearSlots()
                        EventBus.getDefault().post(AppConstants.SLOT_POPUP)
                        e.printStackTrace()
                    }
                }

                // A network failure does nothing here, so checkout neither continues nor reopens
                // the slot popup.
                override fun onFailure(call: Call<PromocodeResponse?>, t: Throwable) {
                }
            })
        }}
    }
}
