/*
 * Models the checkout reply: Gson reads the data key into CheckOutResponseData, alongside any
 * fields inherited from CommonResponseModel.
 */
package com.valvalio.toffaha.mobileapp.model.checkout

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class CheckOutResponse(
    @SerializedName("data")
    val data: CheckOutResponseData
) : CommonResponseModel()
