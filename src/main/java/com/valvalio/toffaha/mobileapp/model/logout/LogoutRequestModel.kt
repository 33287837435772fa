/*
 * Logout parameters sent as "para": user id, token and device fields, each mapped by
 * @SerializedName and defaulting to empty.
 */
package com.valvalio.toffaha.mobileapp.model.logout

import com.google.gson.annotations.SerializedName

data class LogoutRequestModel(
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("deviceid")
    val deviceid: String = "",
)
