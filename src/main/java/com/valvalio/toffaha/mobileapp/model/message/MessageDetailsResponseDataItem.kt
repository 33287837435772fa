/*
 * One message entry inside MessageDetailsResponse.data, with its id, subject, body, type,
 * sender-side customer id and creation text.
 */
package com.valvalio.toffaha.mobileapp.model.message

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor that Gson can call,
 * and keys missing from the JSON keep these defaults.
 */
data class MessageDetailsResponseDataItem(
    @SerializedName("hadread")
    val hadread: Boolean = false,
    @SerializedName("subject")
    val subject: String = "",
    @SerializedName("created")
    val created: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("customer_id")
    val customerId: String = "",
    @SerializedName("message")
    val message: String = "",
    @SerializedName("type")
    val type: String = ""
)
