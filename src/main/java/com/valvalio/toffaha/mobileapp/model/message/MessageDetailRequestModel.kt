/*
 * Parameters nested under para in MessageDetailRequest, all mapped to snake-case or lowercase JSON
 * keys.
 */
package com.valvalio.toffaha.mobileapp.model.message

import com.google.gson.annotations.SerializedName

/**
 * Each field defaults to an empty string, so an unset value is serialized as an empty string
 * rather than dropped.
 */
data class MessageDetailRequestModel(
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("message_id")
    val messageId: String = "",
    @SerializedName("deviceid")
    val deviceid: String = ""
)
