/*
 * Holds the email-check fields that Gson writes as the para object of CheckEmailExistRequest.
 */
package com.valvalio.toffaha.mobileapp.model.checkemail

import com.google.gson.annotations.SerializedName

/**
 * The deviceid key has no underscore, unlike device_type and api_token, so keep that exact
 * spelling when editing.
 */
data class CheckEmailExistRequestModel(
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("deviceid")
    val deviceid: String = "",
    @SerializedName("email")
    val email: String = ""
)
