/*
 * Envelope that pairs a request name with its parameter object under "para".
 */
package com.valvalio.toffaha.mobileapp.model.trackorder

import com.google.gson.annotations.SerializedName

data class TrackOrderRequest(

    @SerializedName("request")
    val request: String = "",

    @SerializedName("para")
    val para: TrackOrderRequestModel,
)
