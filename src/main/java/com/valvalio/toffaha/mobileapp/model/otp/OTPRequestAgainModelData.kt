/*
 * Parameters sent under para, where request_id uses the same key as OTPResponseModelData; every
 * field defaults to an empty string.
 */
package com.valvalio.toffaha.mobileapp.model.otp

import com.google.gson.annotations.SerializedName

data class OTPRequestAgainModelData(
        @SerializedName("api_token")
        val apiToken: String = "",
        @SerializedName("device_type")
        val deviceType: String = "",
        @SerializedName("deviceid")
        val deviceid: String = "",
        @SerializedName("request_id")
        val requestId: String = "")
