/*
 * Shows the maintenance screen and checks the business rules again each time the activity resumes,
 * leaving for SplashActivity once the rules stop asking for it. onCreate sets the layout,
 * schedules AppConstants.SERVER_MAINTANANCE_FLAG to become true after 3000 ms and wires the call
 * button. onResume then runs getBusinessRules, whose callback stores the returned rules in
 * preferences before deciding whether to leave.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.os.Handler
import android.widget.LinearLayout
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequest
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequestModel
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleResponse
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ServerMaintananceActivity : BaseActivity() {
    /**
     * Rules from the latest valid response; null until one arrives.
     */
    var businessData: Businessrule? = null
    var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_server_down)
        // The no-argument Handler is bound to the looper of the thread running onCreate, which is
        // the main thread.
        handler = Handler()
        // Raise the maintenance flag shortly after the screen is shown
        handler!!.postDelayed(Runnable {
            AppConstants.SERVER_MAINTANANCE_FLAG = true
        }, 3000.toLong())
        // The call row dials the fixed number through callFromDailer, using the application
        // context.
        findViewById<LinearLayout>(R.id.linCall).setOnClickListener {callFromDailer(applicationContext!!, "1555000")
        }
    }

    override fun onResume() {
        super.onResume()
        // Running the check on every resume means that coming back to this screen asks again
        // whether maintenance has ended.
        getBusinessRules()
    }

    fun getBusinessRules() {
        // Without a network connection no request is sent and the screen stays as it is.
        if (isNetworkAvailable()) {
            // This cast throws ClassCastException unless the activity implements
            // OnDialogClickResponse.
            var dialogClickResponse = this as OnDialogClickResponse
            val requestModel = BusinessRuleRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                getSecureId(mActivity!!),
                SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.userId, ""),
                107.toString())

            val request = BusinessRuleRequest(AppConstants.get_business_rules_v10, requestModel)
            ToffahaApplication.restClient!!.restServices.getBusinessRule(request, "https://store.example/admin/rest/server/")
                .enqueue(object : Callback<BusinessRuleResponse> {
                    override fun onResponse(call: Call<BusinessRuleResponse>, response: Response<BusinessRuleResponse>) {
                        // A missing body, as with an error response, ends the callback quietly.
                        val result = response.body() ?: return
                        try {
                            if (isValidResponse(mActivity!!, result, false, dialogClickResponse)) {
                                businessData = result.data
                                // The rules are stored under the business_rule preference key
                                // before the maintenance check is made.
                                SharedPreferenceUtil.setCustomObject(applicationContext!!, SharedPreferenceUtil.business_rule,
                                    businessData!!)
                                if (businessData != null) {
                                    // Any value other than the string "1" counts as maintenance
                                    // being over and opens SplashActivity with an empty bundle.
                                    if (!businessData!!.isShowMaintenanceScreen.equals("1")) {
                                        callActivity(SplashActivity::class!!.java, Bundle())
                                    }
                                }
                            }
                        }catch (e:Exception){e.printStackTrace()}
                    }

                    // A transport failure is ignored, and the next onResume tries again.
                    override fun onFailure(call: Call<BusinessRuleResponse>, t: Throwable) {
                    }
                })

        }
    }
}
