/*
 * Parameters sent under para, identifying the device and mobile number; each field defaults to an
 * empty string when omitted.
 */
package com.valvalio.toffaha.mobileapp.model.otp

import com.google.gson.annotations.SerializedName

data class OTPRequestModelData(
        @SerializedName("api_token")
        val apiToken: String = "",
        @SerializedName("device_type")
        val deviceType: String = "",
        @SerializedName("deviceid")
        val deviceid: String = "",
        @SerializedName("mobile")
        val mobile: String = "")
