/*
 * Parameters placed under para in TransactionWalletHistoryRequest: token, device details and
 * customer id, each an immutable string that defaults to empty when not given.
 */
package com.valvalio.toffaha.mobileapp.model.wallet

import com.google.gson.annotations.SerializedName

data class TransactionWalletHistoryRequestModel(
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("customer_id")
    val customerId: String = "",
    @SerializedName("deviceid")
    val deviceid: String = ""
)
