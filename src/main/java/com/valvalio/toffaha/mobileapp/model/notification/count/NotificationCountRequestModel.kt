package com.valvalio.toffaha.mobileapp.model.notification.count

import com.google.gson.annotations.SerializedName

/**
 * Parameters for the inbox count, in the order the callers pass them. The JSON key for the device
 * id is "deviceid", with no underscore.
 */
data class NotificationCountRequestModel(
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("deviceid")
    val deviceid: String = ""
)
