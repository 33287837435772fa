/*
 * Retrofit callback for a logout request: on a valid response body it clears stored preferences,
 * opens the dashboard and finishes the activity stack through the shared base activity.
 */
package com.valvalio.toffaha.mobileapp

import android.content.Intent

import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LogoutFromAppCallback : Callback<CommonResponseModel> {
    override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
        // A null body, as Retrofit gives for an error status, ends handling without logging out.
        val model = response.body() ?: return
        try {
            if (!BaseActivity.isValidResponse(BaseActivity.mActivity!!, model, true))
                return
            // Cleared before the dashboard starts, so the new screen reads no values stored before
            // logout.
            SharedPreferenceUtil.clear(BaseActivity.mActivity!!)
            BaseActivity.mActivity!!.startActivity(Intent(BaseActivity.mActivity!!, DashboardActivity::class.java))
            BaseActivity.setActivityfinishAffinity()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Network failures are ignored: no logout happens and no error is shown.
     */
    override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {

    }
}
