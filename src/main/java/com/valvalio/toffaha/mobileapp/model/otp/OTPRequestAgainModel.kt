/*
 * Request body pairing a request name with the OTPRequestAgainModelData fields under para.
 */
package com.valvalio.toffaha.mobileapp.model.otp

import com.google.gson.annotations.SerializedName

data class OTPRequestAgainModel(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: OTPRequestAgainModelData


)
