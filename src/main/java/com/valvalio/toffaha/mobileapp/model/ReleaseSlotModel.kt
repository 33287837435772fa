/*
 * Has the same fields as the express variant, but the slot id and date serialize under previous_
 * keys, unlike their Kotlin names.
 */
package com.valvalio.toffaha.mobileapp.model

import com.google.gson.annotations.SerializedName

data class ReleaseSlotModel (
    @SerializedName("api_token") var apiToken: String,
    @SerializedName("device_type") var deviceType: String,
    @SerializedName("deviceid") var deviceid: String,
    @SerializedName("previous_order_slot_id") var orderSlotId: String,
    @SerializedName("previous_slot_delivery_date") var slotDeliveryDate: String,
    @SerializedName("user_id") var userId: String
)
