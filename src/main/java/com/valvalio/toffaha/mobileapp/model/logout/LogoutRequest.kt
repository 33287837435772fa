/*
 * Logout envelope pairing a "request" string with a required "para" object of LogoutRequestModel
 * values.
 */
package com.valvalio.toffaha.mobileapp.model.logout

import com.google.gson.annotations.SerializedName

data class LogoutRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: LogoutRequestModel,
)
