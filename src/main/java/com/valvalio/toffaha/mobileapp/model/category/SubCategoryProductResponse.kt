/*
 * Models the subcategory product reply, mapping the data list, the bundle list and the offers flag
 * from their JSON keys, with shared fields inherited from CommonResponseModel.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

/**
 * data is nullable, so callers must handle a missing list.
 */
data class SubCategoryProductResponse(
    @SerializedName("data")
    val data: List<SubCategoryResponseDataItem>?,
    @SerializedName("bundle_data")
    var bundleData: List<BundleData>,
    @SerializedName("is_offers")
    val isOffers: String=""
) : CommonResponseModel()
