/*
 * Carries the token, device, customer and amount fields sent as para in a wallet amount check;
 * values left out serialize as empty strings.
 */
package com.valvalio.toffaha.mobileapp.model.wallet

import com.google.gson.annotations.SerializedName

data class WalletAmountCheckRequestModel(
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("customer_id")
    val customerId: String = "",
    @SerializedName("deviceid")
    val deviceid: String = "",
    @SerializedName("wallet_amount")
    val walletAmount: String = ""
)
