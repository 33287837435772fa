/*
 * Holds one time slot that Gson reads from or writes to JSON. Its date, times, booked count and
 * capacity are all kept as strings. It also has mutable fields, such as isChecked and position,
 * that code can set after parsing.
 */
package com.valvalio.toffaha.mobileapp.model.timeslot

import com.google.gson.annotations.SerializedName

data class TimeSlotOrderSlot(
    @SerializedName("date")
    var date: String = "",
    @SerializedName("start_time")
    var startTime: String = "",
    @SerializedName("count_booked_order")
    var countBookedOrder: String = "",
    @SerializedName("created")
    var created: String = "",
    @SerializedName("end_time")
    var endTime: String = "",
    @SerializedName("modified")
    var modified: String = "",
    @SerializedName("order_capacity")
    var orderCapacity: String = "",
    @SerializedName("id")
    var id: String = "",
    @SerializedName("slot")
    var slot: String = "",
    @SerializedName("slot_ar")
    var slotAr: String = "",
    @SerializedName("status")
    var status: String = "",
    var slotName: String = "",
    var isChecked: Boolean = false,
    var position: Int = 0,
    var pre_slot_id: String = "",
    var booking_type: String = "",
    var day: String = "",
    var day_ar: String = "",

    @SerializedName("expressDelivery")
    var expressDelivery : String = ""

)
