/*
 * Holds one area entry, with English and Arabic delivery-time messages, a show flag and a charge,
 * all as strings.
 */
package com.valvalio.toffaha.mobileapp.model.expressdelivery

import com.google.gson.annotations.SerializedName

data class ExpressDeliveryResponseArea(
    @SerializedName("express_delivery_time_msg_en")
    val expressDeliveryTimeMsgEn: String = "",
    @SerializedName("express_delivery_time_msg_ar")
    val expressDeliveryTimeMsgAr: String = "",
    @SerializedName("is_express_delivery_show")
    val isExpressDeliveryShow: String = "",
    @SerializedName("express_delivery_charge")
    val expressDeliveryCharge: String = ""

)
