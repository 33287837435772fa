/*
 * Gson response whose data list may be null; its other fields come from CommonResponseModel.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class CategoryResponse (
    @SerializedName("data")
    var data: List<CategoryData>?
): CommonResponseModel()
