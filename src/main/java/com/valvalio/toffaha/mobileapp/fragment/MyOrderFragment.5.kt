package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.view.View
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequest
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequestModel
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleResponse
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse {
    var isClicked = true
    var mActivity: Activity? = null
    private var currentStep: Int = 1
    var mTotalCartAmount = 0.0f

    var isCODShow: Boolean = false
    private var selectedCustomerAddress: CustomerAddress? = null
    var onDialogClickResponse: OnDialogClickResponse? = null

    companion object

    fun callStep2() {
        // On step 2 the step advances only with an address whose id is non-empty and a selected
        // delivery slot; every other step advances unconditionally.
        if (currentStep == 2) {
            if (selectedCustomerAddress != null && selectedCustomerAddress!!.id.isNotEmpty()) {
                // The step is raised before the slot check and lowered again when no slot is set,
                // so currentStep ends unchanged in that case.
                currentStep += 1
                if (BaseActivity.isSlotSelected) {
                    setSteps(currentStep)
                } else {
                    // no delivery slot chosen yet: stay on this step and ask for one
                    currentStep -= 1
                    BaseActivity.getPreDeliverySlot(true)
                }
            } else {
                BaseActivity.showToast(getString(R.string.validation_address))
            }

        } else {
            currentStep += 1
            setSteps(currentStep)
        }
    }

    fun getBusinessRules() {
        if (BaseActivity.isNetworkAvailable) {
            // The total is reset before the request, so it stays 0 until something else recomputes
            // it.
            mTotalCartAmount = 0f
            val business_rule_request_bean = BusinessRuleRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                BaseActivity.getSecureId(mActivity!!),
                SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""),
                107.toString()
            )

            val requestModel = BusinessRuleRequest(AppConstants.get_business_rules_v10, business_rule_request_bean)
            val call = ToffahaApplication.restClient!!.restServices.getBusinessRule(requestModel,
                "https://shop.example/admin/rest/server/"
            )

            call.enqueue(object : Callback<BusinessRuleResponse> {
                override fun onResponse(call: Call<BusinessRuleResponse>, response: Response<BusinessRuleResponse>) {
                    // A missing body, as on an HTTP error, ends the callback silently with no
                    // state change.
                    val business_rule_bean = response.body() ?: return

                    // Any exception in handling, including a null mActivity or
                    // onDialogClickResponse hit by the !! operators, is only printed, and the flow
                    // stops.
                    try {
                        if (BaseActivity.isValidResponse(mActivity!!,business_rule_bean,false)) {
                            val businessrule = business_rule_bean.data
                            if (businessrule!=null) {
                                // The rules are cached whenever data is present, before any flag
                                // is checked.
                                SharedPreferenceUtil.setCustomObject(mActivity!!,
                                    SharedPreferenceUtil.business_rule,
                                    businessrule
                                )
                                // A maintenance flag skips the COD update, so isCODShow keeps its
                                // previous value in that case.
                                if (businessrule.isShowMaintenanceScreen == "1") {
                                    BaseActivity.callServerMaintenanceScreen()
                                } else if (businessrule.isCODShow != null && businessrule.isCODShow == "1") {
                                    isCODShow = true
                                } else {
                                    isCODShow = false
                                }
                                // This check runs even after the maintenance screen is called; a
                                // stop-order flag shows the dialog instead of continuing, so
                                // callViewAfterBusinessRules runs only when ordering is open.
                                if (businessrule.isMaintainanceShow == "1") {
                                    val message = if (AppConstants.isEnglishLang) businessrule.stopOrderMsgEn else businessrule.stopOrderMsgAr
                                    BaseActivity.showDailogWithClose(message, onDialogClickResponse!!)

                                }   else  {
                                    callViewAfterBusinessRules()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // A network failure is ignored, so the next step is never shown.
                override fun onFailure(call: Call<BusinessRuleResponse>, t: Throwable) {
                }
            })
        }
    }
}
