/*
 * Gson envelope pairing a "request" string with a ForgotAndNewPasswordRequestModel under "para",
 * which has no default.
 */
package com.valvalio.toffaha.mobileapp.model.forgot

import com.google.gson.annotations.SerializedName

data class ForgotAndNewPasswordRequest(
        @SerializedName("request")
        val request: String = "",
        @SerializedName("para")
        val para: ForgotAndNewPasswordRequestModel
)
