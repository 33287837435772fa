/*
 * Parameters that go under AboutUsNewRequest's para key, as the api_token, device_type and
 * deviceid strings, each empty by default when built in Kotlin.
 */
package com.valvalio.toffaha.mobileapp.model.aboutus

import com.google.gson.annotations.SerializedName

data class AboutUsNewRequestModel(
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("deviceid")
    val deviceid: String = ""
)
