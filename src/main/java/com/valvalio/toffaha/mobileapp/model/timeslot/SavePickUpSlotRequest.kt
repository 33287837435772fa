/*
 * Wraps a SavePickUpSlotModel under the JSON key "para", beside a "request" string.
 */
package com.valvalio.toffaha.mobileapp.model.timeslot

import com.google.gson.annotations.SerializedName

data class SavePickUpSlotRequest(
    @SerializedName("para")
    var para: SavePickUpSlotModel,
    @SerializedName("request")
    var request: String
)
