/*
 * Gson model of the client parameters sent inside a GovernorateRequest.
 */
package com.valvalio.toffaha.mobileapp.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so callers can set only the ones they need. appVersion is an Int
 * while versionNumber is a String, and the key "deviceid" has no underscore, unlike the others.
 */
data class GovernorateRequestModel(
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("deviceid")
    val deviceid: String = "",
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("app_version")
    val appVersion: Int = 0,
    @SerializedName("version_number")
    val versionNumber: String = "",
    @SerializedName("language")
    val language: String = ""
)
