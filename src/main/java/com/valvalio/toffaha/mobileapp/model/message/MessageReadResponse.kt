/*
 * Read-message reply: CommonResponseModel supplies the shared fields, and the "data" object holds
 * the inbox entry.
 */
package com.valvalio.toffaha.mobileapp.model.message

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class MessageReadResponse(
    @SerializedName("data")
    val data: MessageReadResponseData,
): CommonResponseModel()
