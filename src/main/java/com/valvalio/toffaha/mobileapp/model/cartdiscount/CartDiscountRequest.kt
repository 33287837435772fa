/*
 * Gson envelope pairing a request string, empty by default, with required discount parameters.
 */
package com.valvalio.toffaha.mobileapp.model.cartdiscount

import com.google.gson.annotations.SerializedName

data class CartDiscountRequest(
    @SerializedName("request")
    val request: String = "",

    @SerializedName("para")
    val para: CartDiscountRequestModel
)
