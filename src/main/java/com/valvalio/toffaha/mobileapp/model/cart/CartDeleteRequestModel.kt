/*
 * Same user, token and device fields as the count request, plus cart_item_id for the item to
 * remove; all default to empty.
 */
package com.valvalio.toffaha.mobileapp.model.cart

import com.google.gson.annotations.SerializedName

data class CartDeleteRequestModel(
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("cart_item_id")
    val cartItemId: String = "",
    @SerializedName("deviceid")
    val deviceid: String = ""
)
