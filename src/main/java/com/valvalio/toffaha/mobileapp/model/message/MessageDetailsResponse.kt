/*
 * Gson-mapped reply extending CommonResponseModel, whose data key carries a list of
 * MessageDetailsResponseDataItem entries.
 */
package com.valvalio.toffaha.mobileapp.model.message

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class MessageDetailsResponse(
    @SerializedName("data")
    val data: List<MessageDetailsResponseDataItem>
) : CommonResponseModel()
