/*
 * Request envelope serialized by Gson: a "request" name and its "para" parameters.
 */
package com.valvalio.toffaha.mobileapp.model.timeslot

import com.google.gson.annotations.SerializedName

data class SlotRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: SlotRequestModel
)
