/*
 * Response whose "data" key maps to a SuperDummyResponseModel, extending CommonResponseModel.
 */
package com.valvalio.toffaha.mobileapp.model

import com.google.gson.annotations.SerializedName

data class SuperDummyResponse(
    @SerializedName("data")
    val data: SuperDummyResponseModel
) : CommonResponseModel()
