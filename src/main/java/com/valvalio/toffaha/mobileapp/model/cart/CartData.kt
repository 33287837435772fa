/*
 * Cart contents: payment methods and total amount as strings, plus a nullable list of item
 * details.
 */
package com.valvalio.toffaha.mobileapp.model.cart

import com.google.gson.annotations.SerializedName

data class CartData(
    @SerializedName("payment_methods")
    val paymentMethods: String = "",
    @SerializedName("total_amount")
    val totalAmount: String = "",
    @SerializedName("cart_details")
    val cartDetails: List<CartDetailsItem>?
)
