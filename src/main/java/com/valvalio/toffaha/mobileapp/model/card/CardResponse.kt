/*
 * Extends CommonResponseModel with a nullable list of card items, which stays null when the JSON
 * has no data key.
 */
package com.valvalio.toffaha.mobileapp.model.card

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class CardResponse(
    @SerializedName("data") var data: List<CardResponseDataItem>? = null
): CommonResponseModel()
