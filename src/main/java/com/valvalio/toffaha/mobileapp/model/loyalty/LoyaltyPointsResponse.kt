/*
 * Gson response that extends CommonResponseModel. It adds a list of LoyaltyPointsData entries
 * under "data" and a loyalty_points total that is kept as a String.
 */
package com.valvalio.toffaha.mobileapp.model.loyalty

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class LoyaltyPointsResponse(
    @SerializedName("data")
    var `data`: List<LoyaltyPointsData>,
    @SerializedName("loyalty_points")
    var loyaltyPoints: String
) : CommonResponseModel()
