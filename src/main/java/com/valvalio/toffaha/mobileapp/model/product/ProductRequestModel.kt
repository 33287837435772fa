/*
 * Parameter object for a product request, serialized by Gson under snake_case keys. Every field
 * defaults to an empty string when not supplied.
 */
package com.valvalio.toffaha.mobileapp.model.product

import com.google.gson.annotations.SerializedName

data class ProductRequestModel(
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("deviceid")
    val deviceid: String = "",
    @SerializedName("product_id")
    val productId: String = "",
    @SerializedName("user_id")
    val user_id:String = ""
)
