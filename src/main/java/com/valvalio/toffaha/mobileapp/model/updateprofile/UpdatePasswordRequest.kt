/*
 * Wraps a password update for Gson, sending a request string beside the "para" fields.
 */
package com.valvalio.toffaha.mobileapp.model.updateprofile

import com.google.gson.annotations.SerializedName

data class UpdatePasswordRequest(
    @SerializedName("request") val request: String = "",
    @SerializedName("para") val para: UpdatePasswordRequestModel
)
