/*
 * Carries login credentials and device details as a Gson body, each property named by its
 * @SerializedName key.
 */
package com.valvalio.toffaha.mobileapp.model.login

import com.google.gson.annotations.SerializedName

/**
 * version_number has no annotation, so Gson writes it under its own property name; appVersion
 * defaults to 0.
 */
data class LoginRequestModel(
    @SerializedName("email")
    val email: String = "",
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("password")
    val password: String = "",
    @SerializedName("device_type")
    val device_type: String = "",
    @SerializedName("deviceid")
    val deviceid: String = "",
    @SerializedName("social_login")
    val socialLogin: String = "",
    @SerializedName("new_email")
    val newEmail: String = "",
    @SerializedName("app_version")
    val appVersion: Int = 0,
    val version_number: String = ""
)
