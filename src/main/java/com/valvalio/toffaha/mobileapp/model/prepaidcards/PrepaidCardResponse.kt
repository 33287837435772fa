/*
 * Gson fills this response: one business-rule block plus product items, on top of
 * CommonResponseModel's fields.
 */
package com.valvalio.toffaha.mobileapp.model.prepaidcards

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.google.gson.annotations.SerializedName

/**
 * productData is nullable, so a reply without a "data" key leaves it null, not an empty list.
 */
data class PrepaidCardResponse(
    @SerializedName("business_response_data") val businessResponseData: PrepaidCardResponseBusinessResponseData,
    @SerializedName("data") val productData: List<ProductDataItem>?,
) : CommonResponseModel()
