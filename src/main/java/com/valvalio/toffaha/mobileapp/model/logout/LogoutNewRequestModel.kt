/*
 * Logout parameters for the "para" object; the two unannotated order-slot fields serialize under
 * their own property names, and every field defaults to empty.
 */
package com.valvalio.toffaha.mobileapp.model.logout

import com.google.gson.annotations.SerializedName

data class LogoutNewRequestModel(
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("deviceid")
    val deviceid: String = "",
    val order_slot_id: String = "",
    val slot_delivery_date: String = "",
)
