/*
 * Holds the parameters of a query for several products, mapped by Gson to snake_case JSON keys.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.google.gson.annotations.SerializedName

/**
 * All the product IDs travel together in the single string field product_ids.
 */
data class ProductMultipleRequestModel (
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("deviceid")
    val deviceid: String = "",
    @SerializedName("product_ids")
    val product_ids: String = "",
    @SerializedName("user_id")
    val user_id: String = ""
)
