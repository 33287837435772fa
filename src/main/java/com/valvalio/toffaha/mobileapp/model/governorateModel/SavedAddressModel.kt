/*
 * Describes one saved address by its text in two languages, its delivery charges and minimum
 * order, and the governorate and area ids it points to.
 */
package com.valvalio.toffaha.mobileapp.model.governorateModel

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists and keys missing from the
 * JSON keep the empty-string defaults.
 */
data class SavedAddressModel (
        @SerializedName("minimum_order")
        var minimumOrder: String = "" ,
        @SerializedName("address_ar")
        var addressAr: String = "" ,
        @SerializedName("address")
        var address: String = "" ,
        @SerializedName("customer_address_id")
        var customerAddressId: String = "" ,
        @SerializedName("delivery_charges")
        var deliveryCharges: String = "" ,
        @SerializedName("governorates_id")
        var governoratesId: String = "" ,
        @SerializedName("area_id")
        var areaId: String = "")
