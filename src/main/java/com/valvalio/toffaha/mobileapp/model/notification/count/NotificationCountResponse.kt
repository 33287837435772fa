package com.valvalio.toffaha.mobileapp.model.notification.count

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

/**
 * Inbox count reply; "data" is the number of unread messages.
 */
data class NotificationCountResponse(
    @SerializedName("data")
    val data: Int = 0
) : CommonResponseModel()
