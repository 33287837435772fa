/*
 * Handles the logout reply, dismissing the progress dialog first on every outcome, including
 * network failure. A body that BaseActivity.isValidResponse accepts clears all stored preferences,
 * starts a fresh DashboardActivity from the static mActivity and then finishes the activity stack
 * through setActivityfinishAffinity. A null body or a rejected reply skips these steps.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.content.Intent

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LogoutCallback: Callback<CommonResponseModel> {

    override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
        BaseActivity.dismissDialog()
        val user: CommonResponseModel? = response.body()
        if (user == null) return
        try {
            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, user, true)) {
                SharedPreferenceUtil.clear(BaseActivity.mActivity!!)
                BaseActivity.mActivity!!.startActivity(Intent(BaseActivity.mActivity!!, DashboardActivity::class.java))
                BaseActivity.setActivityfinishAffinity()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
        BaseActivity.dismissDialog()
    }
}
