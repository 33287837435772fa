/*
 * Holds the password-change fields that Gson writes as the para object of ChangePasswordRequest,
 * each under its SerializedName key.
 */
package com.valvalio.toffaha.mobileapp.model.changepassword

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string, so unset fields still appear in the JSON, because Gson
 * skips only nulls by default.
 */
data class ChangePasswordRequestModel(
    @SerializedName("old_password")
    val oldPassword: String = "",
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("new_password")
    val newPassword: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("deviceid")
    val deviceid: String = ""
)
