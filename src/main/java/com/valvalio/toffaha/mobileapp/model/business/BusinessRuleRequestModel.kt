/*
 * Parameter block for a business rule request: API token, device type and id, customer id and
 * alert number.
 */
package com.valvalio.toffaha.mobileapp.model.business

import com.google.gson.annotations.SerializedName

/**
 * Every field is a var with an empty default, so each can be set after construction.
 */
data class BusinessRuleRequestModel(
        @SerializedName("api_token")
        var apiToken: String = "",

        @SerializedName("device_type")
        var deviceType: String = "",

        @SerializedName("deviceid")
        var deviceid: String = "",

        @SerializedName("customer_id")
        var customerId: String = "",

        @SerializedName("alert_no")
        var alertNo: String = ""
)
