/*
 * Holds one business rule, with the same message, flag and charge fields as an area entry plus a
 * start and an end time.
 */
package com.valvalio.toffaha.mobileapp.model.expressdelivery

import com.google.gson.annotations.SerializedName

data class ExpressDeliveryResponseBusinessrule(
    @SerializedName("express_delivery_time_msg_en")
    val expressDeliveryTimeMsgEn: String = "",
    @SerializedName("start_time")
    val startTime: String = "",
    @SerializedName("end_time")
    val endTime: String = "",
    @SerializedName("express_delivery_time_msg_ar")
    val expressDeliveryTimeMsgAr: String = "",
    @SerializedName("is_express_delivery_show")
    val isExpressDeliveryShow: String = "",
    @SerializedName("express_delivery_charge")
    val expressDeliveryCharge: String = ""

)
