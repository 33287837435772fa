/*
 * Holds the password-update fields that Gson writes as keys of the "para" object.
 */
package com.valvalio.toffaha.mobileapp.model.updateprofile

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to empty, so values left unset serialize as empty strings.
 */
data class UpdatePasswordRequestModel(
    @SerializedName("password") val password: String = "",
    @SerializedName("api_token") val apiToken: String = "",
    @SerializedName("mobile") val mobile: String = "",
    @SerializedName("device_type") val deviceType: String = "",
    @SerializedName("deviceid") val deviceid: String = ""
)
