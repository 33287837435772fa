/*
 * Carries the token, device type, device id and message id that Gson writes under these snake_case
 * keys to mark a message as read.
 */
package com.valvalio.toffaha.mobileapp.model.message

import com.google.gson.annotations.SerializedName

data class MessageReadRequestModel(
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("message_id")
    val messageId: String = "",
    @SerializedName("deviceid")
    val deviceid: String = "",
)
