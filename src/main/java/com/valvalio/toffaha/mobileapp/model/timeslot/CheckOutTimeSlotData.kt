/*
 * Holds the user, device, chosen order slot and delivery date for a checkout, each as a string.
 */
package com.valvalio.toffaha.mobileapp.model.timeslot

data class CheckOutTimeSlotData(
    var api_token: String,
    var device_type: String,
    var deviceid: String,
    var order_slot_id: String,
    var slot_delivery_date: String,
    var user_id: String
)
