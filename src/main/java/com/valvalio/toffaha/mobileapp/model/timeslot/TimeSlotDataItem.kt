/*
 * One day's entry: its slot list, which may be null, plus two day labels.
 */
package com.valvalio.toffaha.mobileapp.model.timeslot

import com.google.gson.annotations.SerializedName

data class TimeSlotDataItem(
    @SerializedName("slot")
    val slot: List<SlotItem>?,
    @SerializedName("day")
    val day: String = "",
    @SerializedName("day_ar")
    val dayAr: String = ""
)
