/*
 * Response whose data object carries OTPResponseModelData, with the shared response fields
 * inherited from CommonResponseModel.
 */
package com.valvalio.toffaha.mobileapp.model.otp

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class OTPResponseModel(
    @SerializedName("data")
    val data: OTPResponseModelData
) : CommonResponseModel()
