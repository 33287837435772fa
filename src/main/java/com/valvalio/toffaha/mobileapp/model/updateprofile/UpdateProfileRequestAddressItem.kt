/*
 * Holds one customer address as a Gson-mapped request item. Every field is a mutable String that
 * defaults to empty, so an address that is only partly filled still serializes each key. The
 * latLong property is a second name over the is_lat_long value.
 */
package com.valvalio.toffaha.mobileapp.model.updateprofile

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin also generates a no-argument
 * constructor, so keys absent from parsed JSON keep their empty-string value.
 */
data class UpdateProfileRequestAddressItem(
    @SerializedName("area_name_ar")
    var area_name_ar: String = "",
    @SerializedName("area_name")
    var area_name: String = "",
    @SerializedName("governorate_name_ar")
    var governorate_name_ar: String = "",
    @SerializedName("governorate_name")
    var governorate_name: String = "",
    @SerializedName("cod")
    var cod: String = "",
    @SerializedName("customer_id")
    var customer_id: String = "",
    @SerializedName("address_name")
    var addressName: String = "",
    @SerializedName("governorate_id")
    var governorate_id: String = "",
    @SerializedName("area")
    var area: String = "",
    @SerializedName("comments")
    var comments: String = "",
    @SerializedName("latitude")
    var latitude: String = "",
    @SerializedName("longitude")
    var longitude: String = "",
    @SerializedName("office")
    var office: String = "",
    @SerializedName("building")
    var building: String = "",
    @SerializedName("street")
    var street: String = "",
    @SerializedName("avenue")
    var avenue: String = "",
    @SerializedName("block")
    var block: String = "",
    @SerializedName("judda")
    var judda: String = "",
    @SerializedName("house_type")
    var houseType: String = "",
    @SerializedName("id")
    var id: String = "",
    @SerializedName("customer_address_id")
    var customer_address_id: String = "",
    @SerializedName("floor")
    var floor: String = "",
    @SerializedName("area_id")
    var area_id: String = "",
    @SerializedName("is_lat_long")
    var isLatLong: String = "",
    @SerializedName("available_slot")
    var availableSlot: String = ""
) {
    // Callers write the is_lat_long flag under this name (isLatLong already owns the JVM name setLatLong).
    var latLong: String
        get() = isLatLong
        // Only this setter needs renaming: isLatLong's getter is isLatLong(), so getLatLong() does
        // not clash. latLong has no backing field, so Gson serializes only is_lat_long, and both
        // names always hold the same value.
        @JvmName("setLatLongFlag") set(value) { isLatLong = value }
}
