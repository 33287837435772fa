/*
 * Gson envelope nesting a ForgotRequestModel under "para" beside a "request" string.
 */
package com.valvalio.toffaha.mobileapp.model.forgot

import com.google.gson.annotations.SerializedName

data class ForgotRequest(
        @SerializedName("para")
        val para: ForgotRequestModel,
        @SerializedName("request")
        val request: String = ""
)
