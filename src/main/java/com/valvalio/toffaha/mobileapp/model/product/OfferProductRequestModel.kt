/*
 * Carries the API token, device type and device id, which Gson serializes under the snake_case
 * keys named in `SerializedName`.
 */
package com.valvalio.toffaha.mobileapp.model.product

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string, so a bare constructor call yields three empty values.
 */
data class OfferProductRequestModel(@SerializedName("api_token")
                                    val apiToken: String = "",
                                    @SerializedName("device_type")
                                    val deviceType: String = "",
                                    @SerializedName("deviceid")
                                    val deviceid: String = "")
