/*
 * Parameters for a notification page request; page, pagesize and customer_id are sent as strings,
 * and any field left unset is sent as an empty string.
 */
package com.valvalio.toffaha.mobileapp.model.notification

import com.google.gson.annotations.SerializedName

data class NotificationRequestModel(
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("pagesize")
    val pagesize: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("page")
    val page: String = "",
    @SerializedName("customer_id")
    val customerId: String = "",
    @SerializedName("deviceid")
    val deviceid: String = ""
)
