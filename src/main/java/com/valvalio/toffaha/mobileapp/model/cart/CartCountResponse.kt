/*
 * Cart-count reply: the fields inherited from CommonResponseModel, plus a "data" object that holds
 * the count.
 */
package com.valvalio.toffaha.mobileapp.model.cart

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class CartCountResponse(
    @SerializedName("data")
    val data: CartCountResponseModel
) : CommonResponseModel()
