/*
 * Response whose "data" key maps to AboutUsNewResponseData, with CommonResponseModel supplying the
 * shared response fields.
 */
package com.valvalio.toffaha.mobileapp.model.aboutus

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class AboutUsNewResponse(
    @SerializedName("data")
    val data: AboutUsNewResponseData
) : CommonResponseModel()
