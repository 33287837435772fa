/*
 * Holds the password-change fields as Gson-mapped strings, each defaulting to an empty string.
 */
package com.valvalio.toffaha.mobileapp.model.forgot

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequestModel(
        @SerializedName("api_token") val apiToken : String = "",
        @SerializedName("old_password")
        val oldPAassword: String = "",
        @SerializedName("new_password")
        val newPassword: String = "",
        @SerializedName("device_type")
        val deviceType: String = "",
        @SerializedName("deviceid")
        val deviceid: String = "",
        @SerializedName("user_id")
        val userID: String = ""
)
