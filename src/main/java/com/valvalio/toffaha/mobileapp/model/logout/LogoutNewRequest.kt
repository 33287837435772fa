/*
 * Logout envelope: a "request" string plus a required "para" object of LogoutNewRequestModel
 * parameters.
 */
package com.valvalio.toffaha.mobileapp.model.logout

import com.google.gson.annotations.SerializedName

data class LogoutNewRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: LogoutNewRequestModel,
)
