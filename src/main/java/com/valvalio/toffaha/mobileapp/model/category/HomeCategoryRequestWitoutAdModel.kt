/*
 * Same fields as HomeCategoryRequestModel minus ad, so a serialized instance carries no ad key;
 * every field defaults to an empty string.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.google.gson.annotations.SerializedName

data class HomeCategoryRequestWitoutAdModel(
    @SerializedName("api_token")
    var apiToken: String = "",
    @SerializedName("device_type")
    var deviceType: String = "",
    @SerializedName("deviceid")
    var deviceid: String = "",
    @SerializedName("master_category_id")
    var masterCategoryId: String = "",
    @SerializedName("user_id")
    var userid: String = ""
)
