/*
 * Carries a feedback message plus the sender's contact details, ids, token and device details,
 * each a string under its own JSON key.
 */
package com.valvalio.toffaha.mobileapp.model.feedback

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string, so an empty instance can be filled in later.
 */
data class FeedbackRequestModel(
    @SerializedName("images")
    var images: String = "",
    @SerializedName("phone")
    var phone: String = "",
    @SerializedName("api_token")
    var apiToken: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("device_details")
    var deviceDetails: String = "",
    @SerializedName("device_type")
    var deviceType: String = "",
    @SerializedName("customer_id")
    var customerId: String = "",
    @SerializedName("message")
    var message: String = "",
    @SerializedName("deviceid")
    var deviceid: String = "",
    @SerializedName("email")
    var email: String = ""
)
