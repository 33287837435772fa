/*
 * Wraps cart-item deletion parameters under the JSON keys "request" and "para" for Gson.
 */
package com.valvalio.toffaha.mobileapp.model.cart

import com.google.gson.annotations.SerializedName

data class CartDeleteRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: CartDeleteRequestModel
)
