/*
 * Holds the request_id read from the data object of OTPResponseModel.
 */
package com.valvalio.toffaha.mobileapp.model.otp

import com.google.gson.annotations.SerializedName

data class OTPResponseModelData(
    @SerializedName("request_id")
    val requestId: String = ""
)
