/*
 * Carries the track-order query parameters sent under "para": the user, token and device, and
 * which page of orders to return.
 */
package com.valvalio.toffaha.mobileapp.model.trackorder

import com.google.gson.annotations.SerializedName

/**
 * Page and page size are strings, so numbers go out as JSON text.
 */
data class TrackOrderRequestModel(
    @SerializedName("user_id")
    val userId: String = "",

    @SerializedName("api_token")
    val apiToken: String = "",

    @SerializedName("pagesize")
    val pagesize: String = "",

    @SerializedName("device_type")
    val deviceType: String = "",

    @SerializedName("page")
    val page: String = "",

    @SerializedName("deviceid")
    val deviceid: String = ""
)
