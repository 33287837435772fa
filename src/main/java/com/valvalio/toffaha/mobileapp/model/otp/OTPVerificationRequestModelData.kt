/*
 * Request body for OTP verification, written by Gson under the snake_case keys given in
 * @SerializedName; every field defaults to an empty string, so callers may omit any.
 */
package com.valvalio.toffaha.mobileapp.model.otp

import com.google.gson.annotations.SerializedName

data class OTPVerificationRequestModelData (

        @SerializedName("api_token") val apiToken : String = "",
        @SerializedName("device_type") val deviceType : String = "",
        @SerializedName("deviceid") val deviceid : String = "",
        @SerializedName("otp") val otp : String = "",
        @SerializedName("request_id") val requestId : String = ""

)
