/*
 * Login reply: the shared fields of CommonResponseModel plus a payload read from the JSON "data"
 * key.
 */
package com.valvalio.toffaha.mobileapp.model.login

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("data")
    val data: LoginData,
) : CommonResponseModel()
