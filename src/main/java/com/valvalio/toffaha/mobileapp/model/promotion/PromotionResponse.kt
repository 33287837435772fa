package com.valvalio.toffaha.mobileapp.model.promotion

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

/**
 * Reply of get_promotions; data is null or empty when there is no promotion.
 */
data class PromotionResponse(
    @SerializedName("data")
    val data: List<PromotionItem>? = null
) : CommonResponseModel()
