/*
 * Notification reply: CommonResponseModel supplies the shared fields, and "data" holds one page of
 * inbox items.
 */
package com.valvalio.toffaha.mobileapp.model.notification

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class NotificationResponse(
    @SerializedName("data")
    val `data`: NotificationResponseData
): CommonResponseModel()
