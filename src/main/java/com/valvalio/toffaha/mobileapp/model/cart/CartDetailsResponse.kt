/*
 * Gson-mapped response whose "data" key carries the cart's CartData payload.
 */
package com.valvalio.toffaha.mobileapp.model.cart

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

/**
 * Extends CommonResponseModel, so inherited members sit alongside data.
 */
data class CartDetailsResponse(
    @SerializedName("data") val data: CartData
) : CommonResponseModel()
