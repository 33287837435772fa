/*
 * Holds the user_id, api_token and device_type values that go inside CustomerDetailsRequest's para
 * object; each defaults to an empty string.
 */
package com.valvalio.toffaha.mobileapp.model.customer

import com.google.gson.annotations.SerializedName

data class CustomerDetailsRequestModel(
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
)
