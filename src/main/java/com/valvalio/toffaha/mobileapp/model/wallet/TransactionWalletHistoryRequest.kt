/*
 * Gson envelope that pairs a request name with its parameters, sent under the JSON keys request
 * and para.
 */
package com.valvalio.toffaha.mobileapp.model.wallet

import com.google.gson.annotations.SerializedName

data class TransactionWalletHistoryRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: TransactionWalletHistoryRequestModel
)
