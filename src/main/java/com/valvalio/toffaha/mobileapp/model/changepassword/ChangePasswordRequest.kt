/*
 * Gson writes this as a JSON body holding a ChangePasswordRequestModel under key para beside a
 * request string.
 */
package com.valvalio.toffaha.mobileapp.model.changepassword

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequest(
    @SerializedName("para")
    val para: ChangePasswordRequestModel,
    @SerializedName("request")
    val request: String = ""
)
