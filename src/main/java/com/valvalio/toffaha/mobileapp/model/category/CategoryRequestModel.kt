/*
 * Gson parameters for a category request; the token and device fields all default to empty
 * strings.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.google.gson.annotations.SerializedName

data class CategoryRequestModel(
    @SerializedName("api_token")
    var apiToken: String = "",
    @SerializedName("device_type")
    var deviceType: String = "",
    @SerializedName("deviceid")
    var deviceid: String = ""
)
