/*
 * Response that adds a data list to the fields of CommonResponseModel; Gson leaves the list null
 * when the key is absent.
 */
package com.valvalio.toffaha.mobileapp.model.wallet

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class TransactionWalletHistoryResponse(
    @SerializedName("data")
    val `data`: List<TransactionWalletHistoryResponseDataItem>?
) : CommonResponseModel()
