package com.valvalio.toffaha.mobileapp.model.notification.count

import com.google.gson.annotations.SerializedName

/**
 * Request envelope for the inbox count; Gson writes "request" and the parameters under "para".
 */
data class NotificationCountRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: NotificationCountRequestModel
)
