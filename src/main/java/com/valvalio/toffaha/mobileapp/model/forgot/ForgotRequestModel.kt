/*
 * Forgot-password payload with api_token, device_type and email keys, each defaulting to an empty
 * string.
 */
package com.valvalio.toffaha.mobileapp.model.forgot

import com.google.gson.annotations.SerializedName

data class ForgotRequestModel(
        @SerializedName("api_token") val apiToken : String = "",
        @SerializedName("device_type")
        val deviceType: String = "",
        @SerializedName("email")
        val email: String = ""
)
