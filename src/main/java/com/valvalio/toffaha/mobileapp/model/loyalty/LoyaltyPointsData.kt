/*
 * Gson model that wraps one LoyaltyPoints record under the JSON key "LoyaltyPoints". Every field
 * of the record is a non-null String, and that includes id and the point count l_points.
 */
package com.valvalio.toffaha.mobileapp.model.loyalty

import com.google.gson.annotations.SerializedName

data class LoyaltyPointsData(
    @SerializedName("LoyaltyPoints")
    var loyaltyPoints: LoyaltyPoints
) {
    /**
     * Because the record is nested, each entry in a response's data list is an object that holds
     * this record one level down.
     */
    data class LoyaltyPoints(
        @SerializedName("created")
        var created: String,
        @SerializedName("description")
        var description: String,
        @SerializedName("description_ar")
        var descriptionAr: String,
        @SerializedName("id")
        var id: String,
        @SerializedName("l_flag")
        var lFlag: String,
        @SerializedName("l_points")
        var lPoints: String
    )
}
