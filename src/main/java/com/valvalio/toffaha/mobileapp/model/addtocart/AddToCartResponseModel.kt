/*
 * Gson-parsed add-to-cart reply holding the cart count as a string and a success flag.
 */
package com.valvalio.toffaha.mobileapp.model.addtocart

import com.google.gson.annotations.SerializedName

data class AddToCartResponseModel(
    @SerializedName("cart_count")
    val cartCount: String = "",
    @SerializedName("success")
    val success: Boolean = false,
)
