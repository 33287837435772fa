/*
 * Envelope for a message-read call, wrapping a MessageReadRequestModel under para beside a request
 * string.
 */
package com.valvalio.toffaha.mobileapp.model.message

import com.google.gson.annotations.SerializedName

data class MessageReadRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: MessageReadRequestModel
)
