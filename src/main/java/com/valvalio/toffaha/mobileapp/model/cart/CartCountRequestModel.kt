/*
 * User, token and device fields sent for a cart count, serialized under their JSON keys; each
 * defaults to empty.
 */
package com.valvalio.toffaha.mobileapp.model.cart

import com.google.gson.annotations.SerializedName

data class CartCountRequestModel(
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("deviceid")
    val deviceid: String = ""
)
