/*
 * Gson envelope pairing a "request" string with a ChangePasswordRequestModel under the key "para".
 */
package com.valvalio.toffaha.mobileapp.model.forgot

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequest(
        @SerializedName("request")
        val request: String = "",
        @SerializedName("para")
        val para: ChangePasswordRequestModel
)
