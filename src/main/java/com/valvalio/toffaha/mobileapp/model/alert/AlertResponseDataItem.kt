/*
 * One alert item as read by Gson: a message in two languages, start and end times, a day type, an
 * id and a status, all kept as plain strings.
 */
package com.valvalio.toffaha.mobileapp.model.alert

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a JSON key that is absent stays an empty string.
 */
data class AlertResponseDataItem(
        @SerializedName("day_type")
        val dayType: String = "",
        @SerializedName("message_ar")
        val messageAr: String = "",
        @SerializedName("start_time")
        val startTime: String = "",
        @SerializedName("end_time")
        val endTime: String = "",
        @SerializedName("message_en")
        val messageEn: String = "",
        @SerializedName("id")
        val id: String = "",
        @SerializedName("status")
        val status: String = ""
)
