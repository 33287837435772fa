/*
 * Gson-mapped parameters for a language update, where every field is a string that defaults to
 * empty.
 */
package com.valvalio.toffaha.mobileapp.model.language

import com.google.gson.annotations.SerializedName

/**
 * JSON keys come from SerializedName, not property names, so userId is written as user_id.
 */
data class UpdateLanguageRequestModel(
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("language_flag")
    val languageFlag: String = "",
    @SerializedName("api_token")
    val apiToken: String = "",

    @SerializedName("device_type")
    val deviceType: String = "",

    @SerializedName("deviceid")
    val deviceid: String = ""
)
