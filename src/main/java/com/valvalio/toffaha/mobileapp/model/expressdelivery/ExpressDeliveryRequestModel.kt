/*
 * Carries the area, user, token and device fields sent with an express delivery request, each
 * defaulting to an empty string.
 */
package com.valvalio.toffaha.mobileapp.model.expressdelivery

import com.google.gson.annotations.SerializedName

data class ExpressDeliveryRequestModel(
    @SerializedName("area_id")
    val area_id: String = "",
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("deviceid")
    val deviceid: String = ""
)
