/*
 * Holds a named time slot option and whether it is checked.
 */
package com.valvalio.toffaha.mobileapp.model.timeslot

import com.google.gson.annotations.SerializedName

data class TimeSlotRequest(
    @SerializedName("name")
    var name: String = "",
    var isChecked: Boolean = false
)
