/*
 * Gson model of the check-version reply, extending CommonResponseModel with the update details in
 * "data" and two show flags typed as strings.
 */
package com.valvalio.toffaha.mobileapp.model.checkversion

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class CheckVersionResponse(
    @SerializedName("data")
    val data: CheckVersionResponseData,
    @SerializedName("show_prepaid_card")
    val showPrepaidCard: String = "",
    @SerializedName("show_wallet_card")
    val showWalletCard: String = ""
) : CommonResponseModel()
