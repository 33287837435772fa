/*
 * Handles the business-rules response by storing the rule object in shared preferences, then
 * either opening the server maintenance screen or setting the pickup and delivery flags and
 * requesting the saved slot. All of this goes through BaseActivity companion fields, so mActivity
 * must be set before the response arrives. A null body and a failed call both leave state
 * unchanged.
 */
package com.valvalio.toffaha.mobileapp

import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.callServerMaintenanceScreen
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.getPreDeliverySlot
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isDeliveryAvailable
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isPickUpAvailable
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.isValidResponse
import com.valvalio.toffaha.mobileapp.BaseActivity.Companion.mActivity
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BusinessRulesCallback : Callback<BusinessRuleResponse> {

    override fun onResponse(call: Call<BusinessRuleResponse>,response: Response<BusinessRuleResponse>) {

        val res = response.body() ?: return

        try {
            if (isValidResponse(mActivity!!, res, false)) {
                val businessRule = res.data
                SharedPreferenceUtil.setCustomObject(mActivity!!, SharedPreferenceUtil.business_rule, businessRule!!)

                // Flags are strings compared with "1", so any other value, including null, counts
                // as off. The maintenance screen check wins over everything below.
                if (businessRule.isShowMaintenanceScreen == "1") {
                    callServerMaintenanceScreen()
                } else if (businessRule.isMaintainanceShow != "1") {
                    // The continue flag is reset both in memory and in preferences before
                    // availability is evaluated.
                    AppConstants.IS_CONTINUE = false
                    SharedPreferenceUtil.setPreference(mActivity!!, SharedPreferenceUtil.is_continue, false)

                    if (!AppConstants.IS_CONTINUE) {

                        // This callback only ever sets the availability flags to true and never
                        // clears them, so a true from an earlier response stays.
                        if (businessRule.isPickupOrderSlotsShow == "1") {
                            isPickUpAvailable = true
                        }

                        if (businessRule.isDeliveryOrder == "1") {
                            isDeliveryAvailable = true
                        }

                        if (isPickUpAvailable || isDeliveryAvailable) {
                            getPreDeliverySlot(true)
                        }

                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions, including those from the !! operators, are only printed, so preferences
            // may already hold the new rule when a later step throws.
            e.printStackTrace()
        }

    }

    override fun onFailure(call: Call<BusinessRuleResponse>, t: Throwable) {
    }
}
