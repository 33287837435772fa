/*
 * Discount query parameters, each a String defaulting to empty and written by Gson under the key
 * named in its annotation, so totalAmount travels as text.
 */
package com.valvalio.toffaha.mobileapp.model.cartdiscount

import com.google.gson.annotations.SerializedName

data class CartDiscountRequestModel(
    @SerializedName("user_id")
    val userId: String = "",

    @SerializedName("total_amount")
    val totalAmount: String = "",

    @SerializedName("api_token")
    val apiToken: String = "",

    @SerializedName("device_type")
    val deviceType: String = "",

    @SerializedName("deviceid")
    val deviceid: String = "",
)
