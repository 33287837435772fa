/*
 * Completes logout once the server accepts it. The callback closes the dialog, checks the reply,
 * and clears the stored login status, user id, login data and area. It also sets
 * isBlockedByLogout, opens DashboardActivity and finishes the current task's activities. An empty
 * body, an invalid reply or a network failure only closes the dialog and leaves the user signed
 * in.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.content.Intent

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LogoutCallback : Callback<CommonResponseModel> {

    override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
        BaseActivity.dismissDialog()
        // The dialog is closed before this check, so an empty body still clears it.
        val model: CommonResponseModel = response.body() ?: return;

        try {
            if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, model, true)) {
                // Clears the stored session only after the server accepts the logout; an invalid
                // reply leaves everything stored.
                SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SP_UserLoggedInStatus, false)
                SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, "")
                SharedPreferenceUtil.setCustomObject(BaseActivity.mActivity!!, SharedPreferenceUtil.loginData, "")
                SharedPreferenceUtil.setCustomObject(BaseActivity.mActivity!!, SharedPreferenceUtil.AREA, "")

                SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "isBlockedByLogout", true)

                val i = Intent(BaseActivity.mActivity!!, DashboardActivity::class.java)
                // Starts the dashboard before finishAffinity, so the finished activities are not
                // all the app has left.
                BaseActivity.mActivity!!.startActivity(i)

                BaseActivity.setActivityfinishAffinity()
            }


        } catch (e: Exception) {
            // An exception part way through can leave some stored values cleared and others not.
            e.printStackTrace()
        }
    }

    override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
        BaseActivity.dismissDialog()
    }
}
