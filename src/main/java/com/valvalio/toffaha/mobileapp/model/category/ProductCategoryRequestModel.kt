/*
 * Holds the parameters of a product query by category, each a string that Gson writes under its
 * snake_case JSON key.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string, so unset values go out as "" rather than being dropped.
 */
data class ProductCategoryRequestModel (

    @SerializedName("api_token")
    val apiToken: String = "",

    @SerializedName("device_type")
    val deviceType: String = "",

    @SerializedName("deviceid")
    val deviceid: String = "",

    @SerializedName("category_id")
    val categoryid: String = "",

    @SerializedName("sorting")
    val sorting: String = "",

    @SerializedName("language")
    val language: String = "",

    @SerializedName("user_id")
    val user_id: String = "")
