/*
 * Envelope that pairs a "request" name string with the notification parameters nested under
 * "para".
 */
package com.valvalio.toffaha.mobileapp.model.notification

import com.google.gson.annotations.SerializedName

data class NotificationRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: NotificationRequestModel
)
