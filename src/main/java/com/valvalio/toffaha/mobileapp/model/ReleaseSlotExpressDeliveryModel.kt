/*
 * Gson-serialized parameters giving a slot id and delivery date along with user, device and token,
 * sent as para inside ReleaseSlotExpressDeliveryRequest.
 */
package com.valvalio.toffaha.mobileapp.model

import com.google.gson.annotations.SerializedName

data class ReleaseSlotExpressDeliveryModel (

    @SerializedName("api_token") var apiToken : String,
    @SerializedName("device_type") var deviceType : String,
    @SerializedName("deviceid") var deviceid : String,
    @SerializedName("order_slot_id") var orderSlotId : String,
    @SerializedName("slot_delivery_date") var slotDeliveryDate : String,
    @SerializedName("user_id") var userId : String,
)
