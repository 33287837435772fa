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
    // Sent as customer_id: with user_id the same get_cart_count request asks for the cart count.
    @SerializedName("customer_id")
    val userId: String = "",
    @SerializedName("deviceid")
    val deviceid: String = ""
)
