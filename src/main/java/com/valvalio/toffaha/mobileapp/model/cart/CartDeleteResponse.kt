/*
 * Deletion reply: fields inherited from CommonResponseModel, plus a "data" object parsed into
 * CartDeleteResponseModel.
 */
package com.valvalio.toffaha.mobileapp.model.cart

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class CartDeleteResponse(
    @SerializedName("data")
    val data: CartDeleteResponseModel
) : CommonResponseModel()
