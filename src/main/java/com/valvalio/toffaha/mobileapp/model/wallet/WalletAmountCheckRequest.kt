/*
 * Pairs a request name with the nested para payload that Gson serializes for a wallet amount
 * check.
 */
package com.valvalio.toffaha.mobileapp.model.wallet

import com.google.gson.annotations.SerializedName

data class WalletAmountCheckRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: WalletAmountCheckRequestModel
)
