/*
 * Gson payload that carries a user's id, mobile number, API token, device type and device id, each
 * one a String that defaults to empty.
 */
package com.valvalio.toffaha.mobileapp.model.logout

import com.google.gson.annotations.SerializedName

data class UpdateMobileRequestModel(
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("mobile")
    val mobile: String = "",
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("deviceid")
    val deviceid: String = ""
)
