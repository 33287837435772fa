/*
 * Carries the parameters for a subcategory request under snake_case JSON keys; every field
 * defaults to an empty string, so callers set only the values they need.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.google.gson.annotations.SerializedName

data class SubCategoryRequestModel(
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("deviceid")
    val deviceid: String = "",
    @SerializedName("category_id")
    val categoryid: String = "",
    @SerializedName("master_cat_id")
    val masterCatId: String = "",
    @SerializedName("user_id")
    val userId: String = ""
)
