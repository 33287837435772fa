/*
 * Gson-mapped reply holding a success flag plus the cart's item count and amount as text.
 */
package com.valvalio.toffaha.mobileapp.model.cart

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so keys missing from the reply keep their defaults.
 */
data class CartDeleteResponseModel(
    @SerializedName("cart_count") val cartCount: String = "",
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("cart_amount") val cartAmount: String = ""
)
