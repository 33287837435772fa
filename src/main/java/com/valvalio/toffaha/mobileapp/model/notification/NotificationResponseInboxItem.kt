package com.valvalio.toffaha.mobileapp.model.notification

import com.google.gson.annotations.SerializedName

/**
 * One inbox message of the notification list; hadread is true once the message was opened.
 */
data class NotificationResponseInboxItem(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("subject")
    val subject: String = "",
    @SerializedName("type")
    val type: String = "",
    @SerializedName("created")
    val created: String = "",
    @SerializedName("hadread")
    val hadread: Boolean = false
)
