/*
 * Pairs a request string with profile fields under "para" for Gson; both properties stay
 * reassignable.
 */
package com.valvalio.toffaha.mobileapp.model.updateprofile

import com.google.gson.annotations.SerializedName

data class UpdateProfileRequest(
    @SerializedName("request") var request: String = "",
    @SerializedName("para") var para: UpdateProfileRequestPara
)
