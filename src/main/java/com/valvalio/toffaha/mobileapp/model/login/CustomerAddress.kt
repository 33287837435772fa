/*
 * Holds one customer address as Gson maps it from a JSON object, with each property bound to the
 * server's key by @SerializedName. Every value is typed as String, including coordinates, delivery
 * charges, minimum order and flags such as cod or is_delivery, so callers must parse any numeric
 * or yes/no meaning themselves. The class is open, so it can be subclassed.
 */
package com.valvalio.toffaha.mobileapp.model.login

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Gson
 * can then leave any key missing from the JSON as an empty string instead of null.
 */
open class CustomerAddress(
    @SerializedName("area_name")
    var areaName: String = "",
    @SerializedName("comments")
    var comments: String = "",
    @SerializedName("created")
    var created: String = "",
    @SerializedName("latitude")
    var latitude: String = "",
    @SerializedName("address_name")
    var addressName: String = "",
    @SerializedName("office")
    var office: String = "",
    @SerializedName("area_id")
    var areaId: String = "",
    @SerializedName("building")
    var building: String = "",
    @SerializedName("governorate_name")
    var governorateName: String = "",
    @SerializedName("minimum_order")
    var minimumOrder: String = "",
    @SerializedName("area_name_ar")
    var areaNameAr: String = "",
    @SerializedName("delivery_charges")
    var deliveryCharges: String = "",
    @SerializedName("street")
    var street: String = "",
    @SerializedName("avenue")
    var avenue: String = "",
    @SerializedName("governorate_name_ar")
    var governorateNameAr: String = "",
    @SerializedName("modified")
    var modified: String = "",
    @SerializedName("judda")
    var judda: String = "",
    @SerializedName("block")
    var block: String = "",
    @SerializedName("id")
    var id: String = "",
    @SerializedName("house_type")
    var houseType: String = "",
    @SerializedName("governorate_id")
    var governorateId: String = "",
    @SerializedName("customer_id")
    var customerId: String = "",
    @SerializedName("floor")
    var floor: String = "",
    @SerializedName("longitude")
    var longitude: String = "",
    @SerializedName("is_lat_long")
    var isLatLong: String = "",
    @SerializedName("cod")
    var cod: String = "",

    @SerializedName("is_delivery")
    var is_delivery: String = "",

    @SerializedName("delivery_message_en")
    var delivery_message_en: String = "",

    @SerializedName("delivery_message_ar")
    var delivery_message_ar: String = "",

    @SerializedName("available_slot")
    var availableSlot: String = ""
) {
    // Callers write the is_lat_long flag under this name (isLatLong already owns the JVM name setLatLong).
    var latLong: String
        get() = isLatLong
        // Reads and writes pass straight through to isLatLong with no separate backing field, so
        // the two names always hold the same value.
        @JvmName("setLatLongFlag") set(value) { isLatLong = value }
}
