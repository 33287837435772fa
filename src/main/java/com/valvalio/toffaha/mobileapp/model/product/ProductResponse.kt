/*
 * Extends CommonResponseModel and adds a nullable "data" list of ProductDataItem entries parsed by
 * Gson.
 */
package com.valvalio.toffaha.mobileapp.model.product

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class ProductResponse(
    @SerializedName("data")
    val data: ArrayList<ProductDataItem>? = null
) : CommonResponseModel()
