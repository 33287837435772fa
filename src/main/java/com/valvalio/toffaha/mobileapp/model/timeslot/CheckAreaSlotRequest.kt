/*
 * Wraps the area-slot check parameters together with a request string.
 */
package com.valvalio.toffaha.mobileapp.model.timeslot

import com.google.gson.annotations.SerializedName

/**
 * Gson nests the parameter object under the "para" key.
 */
data class CheckAreaSlotRequest(
    @SerializedName("para")
    var para: CheckAreaSlotData,
    @SerializedName("request")
    var request: String
)
