/*
 * Check-version parameters serialized by Gson under snake_case keys; every field defaults to an
 * empty string.
 */
package com.valvalio.toffaha.mobileapp.model.checkversion

import com.google.gson.annotations.SerializedName

data class CheckVersionRequestModel(
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("alert_no")
    val alertNo: String = "",
    @SerializedName("customer_id")
    val customerId: String = ""
)
