/*
 * Full-page advertisement reply: Gson fills the ad details from data and the related products from
 * the nullable p_data, alongside the fields inherited from CommonResponseModel.
 */
package com.valvalio.toffaha.mobileapp.model.advertisement

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.google.gson.annotations.SerializedName

data class FullPageAdvertisementResponse(

    @SerializedName("p_data")
    val pData: List<ProductDataItem>?,
    @SerializedName("data")
    val data: FullPageAdvertisementResponseModel
) : CommonResponseModel()
