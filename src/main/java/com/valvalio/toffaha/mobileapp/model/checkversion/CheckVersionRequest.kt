/*
 * Gson body pairing a "request" string with the check-version fields under "para".
 */
package com.valvalio.toffaha.mobileapp.model.checkversion

import com.google.gson.annotations.SerializedName

data class CheckVersionRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: CheckVersionRequestModel
)
