/*
 * Token and device parameters for the full-page advertisement request; each is an immutable string
 * that defaults to empty.
 */
package com.valvalio.toffaha.mobileapp.model.advertisement

import com.google.gson.annotations.SerializedName

data class FullPageAdvertisementRequestModel(
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("deviceid")
    val deviceid: String = ""
)
