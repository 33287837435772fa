/*
 * Gathers a loyalty redemption's fields, all as strings, which Gson maps to and from the
 * snake_case keys named by each @SerializedName.
 */
package com.valvalio.toffaha.mobileapp.model.loyalty

import com.google.gson.annotations.SerializedName

/**
 * Unlike in LoyaltyProduct, productId is a String here, so an id held as Any must be converted
 * before it is set.
 */
data class LoyaltyRedeemModel(
    @SerializedName("amount")
    var amount: String,
    @SerializedName("api_token")
    var apiToken: String,
    @SerializedName("device_type")
    var deviceType: String,
    @SerializedName("deviceid")
    var deviceid: String,
    @SerializedName("loyalty_product_id")
    var loyaltyProductId: String,
    @SerializedName("point")
    var point: String,
    @SerializedName("product_id")
    var productId: String,
    @SerializedName("type")
    var type: String,
    @SerializedName("user_id")
    var userId: String,
    @SerializedName("address_id")
    var address_id: String
)
