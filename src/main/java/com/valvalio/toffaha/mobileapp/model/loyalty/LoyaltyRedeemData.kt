/*
 * Wraps a single LoyaltyProduct read from the JSON key "LoyaltyProduct".
 */
package com.valvalio.toffaha.mobileapp.model.loyalty

import com.google.gson.annotations.SerializedName

data class LoyaltyRedeemData(
    @SerializedName("LoyaltyProduct")
    var loyaltyProduct: LoyaltyProduct
)
