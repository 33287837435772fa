/*
 * Gson parameters for a home category request: the category request fields plus a master category
 * id, an ad value and a user id, all defaulting to empty strings.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.google.gson.annotations.SerializedName

data class HomeCategoryRequestModel(
    @SerializedName("api_token")
    var apiToken: String = "",
    @SerializedName("device_type")
    var deviceType: String = "",
    @SerializedName("deviceid")
    var deviceid: String = "",
    @SerializedName("master_category_id")
    var masterCategoryId: String = "",
    @SerializedName("ad")
    var ad: String = "",
    @SerializedName("user_id")
    var userid: String = ""
)
