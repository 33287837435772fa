/*
 * Carries user, device, area and slot identifiers, all as strings, for an area-slot check.
 */
package com.valvalio.toffaha.mobileapp.model.timeslot

import com.google.gson.annotations.SerializedName

data class CheckAreaSlotData(
    @SerializedName("api_token")
    var apiToken: String,
    @SerializedName("area_id")
    var areaId: String,
    @SerializedName("device_type")
    var deviceType: String,
    @SerializedName("deviceid")
    var deviceid: String,
    @SerializedName("slot_id")
    var slotId: String,
    @SerializedName("user_id")
    var userId: String
)
