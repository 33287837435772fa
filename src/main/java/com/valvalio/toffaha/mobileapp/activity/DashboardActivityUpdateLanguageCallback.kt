/*
 * Receives the result of the update-language Retrofit call: a response only has its parsed body
 * read into a local value, and a failure returns without any action.
 */
package com.valvalio.toffaha.mobileapp.activity

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// update language API response listener functions
internal class DashboardActivityUpdateLanguageCallback : Callback<CommonResponseModel> {
    override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
        val commonResponseModel = response.body()
    }

    override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {

    }
}
