/*
 * Gson maps one JSON object onto this immutable data class, one property per key, giving location
 * strings, network details and latitude/longitude doubles to the rest of the app.
 */
package com.valvalio.toffaha.mobileapp.model.countrycode

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and keys missing from
 * the JSON keep empty strings or 0.0; property ash reads the key "as".
 */
data class CountryCodeModel(
    @SerializedName("zip")
    val zip: String = "",
    @SerializedName("country")
    val country: String = "",
    @SerializedName("city")
    val city: String = "",
    @SerializedName("org")
    val org: String = "",
    @SerializedName("timezone")
    val timezone: String = "",
    @SerializedName("isp")
    val isp: String = "",
    @SerializedName("query")
    val query: String = "",
    @SerializedName("regionName")
    val regionName: String = "",
    @SerializedName("lon")
    val lon: Double = 0.0,
    @SerializedName("as")
    val ash: String = "",
    @SerializedName("countryCode")
    val countryCode: String = "",
    @SerializedName("region")
    val region: String = "",
    @SerializedName("lat")
    val lat: Double = 0.0,
    @SerializedName("status")
    val status: String = ""
)
