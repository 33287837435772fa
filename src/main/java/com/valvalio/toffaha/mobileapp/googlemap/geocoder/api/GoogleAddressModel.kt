/*
 * Gson maps the reverse-geocoding JSON onto three nested classes: a reply with a status and
 * results, each result holding components, and each component a name with its type tags.
 */
package com.valvalio.toffaha.mobileapp.googlemap.geocoder.api

import com.google.gson.annotations.SerializedName

/**
 * Reply of the Google reverse-geocoding call (RestServices.getGoogleAddress). status is "OK" on
 * success; error_message comes only with a failing status.
 */
data class GoogleAddressModel(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("results")
    val results: List<GoogleAddressResult>? = null,
    @SerializedName("error_message")
    val errorMessage: String = ""
)

/**
 * Gson skips every other field of a result, since only address_components is declared.
 */
data class GoogleAddressResult(
    @SerializedName("address_components")
    val addressComponents: List<GoogleAddressComponent>? = null
)

/**
 * One part of an address, e.g. long_name "Salmiya" with types ["sublocality", "political"].
 */
data class GoogleAddressComponent(
    @SerializedName("long_name")
    val longName: String = "",
    @SerializedName("types")
    val types: List<String> = emptyList()
)
