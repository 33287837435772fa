/*
 * Gson request body that nests its parameters under "para" beside a "request" name.
 */
package com.valvalio.toffaha.mobileapp.model

import com.google.gson.annotations.SerializedName

data class GovernorateRequest(
    @SerializedName("para")
    val para: GovernorateRequestModel,
    @SerializedName("request")
    val request: String = ""
)
