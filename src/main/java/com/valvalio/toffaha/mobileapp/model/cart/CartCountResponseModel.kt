/*
 * Carries the "cart_count" value as a string, not a number.
 */
package com.valvalio.toffaha.mobileapp.model.cart

import com.google.gson.annotations.SerializedName

data class CartCountResponseModel(
    @SerializedName("cart_count")
    var cartCount: String = ""
)
