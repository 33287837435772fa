/*
 * Gson-mapped envelope pairing a request string with a LoyaltyRedeemModel, written under the keys
 * request and para.
 */
package com.valvalio.toffaha.mobileapp.model.loyalty

import com.google.gson.annotations.SerializedName

data class LoyaltyRedeemRequest(
    @SerializedName("request")
    var request: String,
    @SerializedName("para")
    var para: LoyaltyRedeemModel
)
