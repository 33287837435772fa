/*
 * One entry of the response's data list, holding the object Gson reads from the WalletSummery key.
 */
package com.valvalio.toffaha.mobileapp.model.wallet

import com.google.gson.annotations.SerializedName

data class TransactionWalletHistoryResponseDataItem(
    @SerializedName("WalletSummery")
    val walletSummery: TransactionWalletHistoryResponseWalletSummery
)
