/*
 * Envelope for the full-page advertisement call, pairing the request key with its para parameters
 * for Gson.
 */
package com.valvalio.toffaha.mobileapp.model.advertisement

import com.google.gson.annotations.SerializedName

data class FullPageAdvertisementRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: FullPageAdvertisementRequestModel,
)
