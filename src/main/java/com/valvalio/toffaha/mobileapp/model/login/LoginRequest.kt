/*
 * Login request body pairing a request string with its "para" parameter model.
 */
package com.valvalio.toffaha.mobileapp.model.login

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: LoginRequestModel
)
