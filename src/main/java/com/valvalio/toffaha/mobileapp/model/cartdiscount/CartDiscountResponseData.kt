/*
 * Discount result from the server: the amount and discount arrive as Strings, success as a Boolean
 * defaulting to false, plus two message variants.
 */
package com.valvalio.toffaha.mobileapp.model.cartdiscount

import com.google.gson.annotations.SerializedName

data class CartDiscountResponseData(
    @SerializedName("total_amount")
    val totalAmount: String = "",

    @SerializedName("success")
    val success: Boolean = false,

    @SerializedName("discount_message")
    val discountMessage: String = "",

    @SerializedName("discount_message_ar")
    val discountMessageAr: String = "",

    @SerializedName("discount")
    val discount: String = ""
)
