/*
 * Envelope for a message-detail call; request defaults to an empty string, so the key is still
 * written.
 */
package com.valvalio.toffaha.mobileapp.model.message

import com.google.gson.annotations.SerializedName

data class MessageDetailRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: MessageDetailRequestModel
)
