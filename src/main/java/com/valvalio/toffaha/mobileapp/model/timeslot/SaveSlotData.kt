/*
 * Holds one Gson-mapped slot record: start and end times, English and Arabic slot labels, booking
 * type, and current and previous slot ids.
 */
package com.valvalio.toffaha.mobileapp.model.timeslot

import com.google.gson.annotations.SerializedName

/**
 * day and day_ar have no SerializedName, so Gson matches them by their Kotlin names. Their empty
 * defaults apply only when the object is built in Kotlin.
 */
data class SaveSlotData(
    @SerializedName("booking_type")
    var bookingType: String,
    @SerializedName("customer_id")
    var customerId: String,
    @SerializedName("date")
    var date: String,
    @SerializedName("end_time")
    var endTime: String,
    @SerializedName("pre_slot_id")
    var preSlotId: String,
    @SerializedName("slot")
    var slot: String,
    @SerializedName("slot_ar")
    var slotAr: String,
    @SerializedName("slot_id")
    var slotId: String,
    @SerializedName("start_time")
    var startTime: String,
    var day : String = "",
    var day_ar : String = "",
    @SerializedName("express_delivery")
    var expressDelivery: String,
)
