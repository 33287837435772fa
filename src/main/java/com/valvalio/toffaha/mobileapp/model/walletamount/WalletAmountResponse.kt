/*
 * Adds the wallet payload, read from "data", to whatever it inherits from CommonResponseModel.
 */
package com.valvalio.toffaha.mobileapp.model.walletamount

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class WalletAmountResponse(

    @SerializedName("data")
    val data: WalletAmountResponseData
) : CommonResponseModel()
