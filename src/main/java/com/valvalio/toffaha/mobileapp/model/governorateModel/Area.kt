/*
 * Holds one delivery area as Gson reads it from JSON, with each property bound to its snake_case
 * key by @SerializedName.
 */
package com.valvalio.toffaha.mobileapp.model.governorateModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Area {
        @SerializedName("governorates_id")
        @Expose
        var governoratesId: String? = null
        @SerializedName("areaname")
        @Expose
        var areaname: String? = null
        @SerializedName("areaname_ar")
        @Expose
        var areanameAr: String? = null
        /**
         * Charges and minimum order arrive as strings, so they must be parsed before any
         * arithmetic; a key missing from the JSON leaves its property null.
         */
        @SerializedName("delivery_charges")
        @Expose
        var deliveryCharges: String? = null
        @SerializedName("minimum_order")
        @Expose
        var minimumOrder: String? = null
        @SerializedName("status")
        @Expose
        var status: String? = null
        @SerializedName("id")
        @Expose
        var id: String? = null

}
