/*
 * Request body pairing a request name with the OTPRequestModelData fields under para.
 */
package com.valvalio.toffaha.mobileapp.model.otp

import com.google.gson.annotations.SerializedName

data class OTPRequestModel(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: OTPRequestModelData

)
