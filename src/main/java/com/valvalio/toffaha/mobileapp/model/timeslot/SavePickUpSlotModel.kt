/*
 * Holds a pickup-slot save payload for Gson, pairing the newly chosen slot and date with the
 * previous ones, plus device, user and token fields under snake_case JSON keys.
 */
package com.valvalio.toffaha.mobileapp.model.timeslot

import com.google.gson.annotations.SerializedName

/**
 * All nine fields are non-null Strings, including the express delivery flag.
 */
data class SavePickUpSlotModel(
    @SerializedName("api_token")
    var apiToken: String,
    @SerializedName("device_type")
    var deviceType: String,
    @SerializedName("deviceid")
    var deviceid: String,
    @SerializedName("order_slot_id")
    var orderSlotId: String,
    @SerializedName("slot_delivery_date")
    var slotDeliveryDate: String,
    @SerializedName("user_id")
    var userId: String,
    @SerializedName("previous_order_slot_id")
    var previousOrderSlotId: String,
    @SerializedName("previous_slot_delivery_date")
    var previousSlotDeliveryDate: String,
    @SerializedName("express_delivery")
    var expressDelivery: String
)
