/*
 * Gson-mapped reply extending CommonResponseModel, holding a list of LoyaltyRedeemData entries and
 * a loyalty point count.
 */
package com.valvalio.toffaha.mobileapp.model.loyalty

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class LoyaltyRedeemResponse(
    @SerializedName("data")
    var data: List<LoyaltyRedeemData>,
    @SerializedName("loyalty_points")
    var loyaltyPoints: String
) : CommonResponseModel()
