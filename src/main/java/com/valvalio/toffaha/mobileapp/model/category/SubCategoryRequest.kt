/*
 * Wraps a request name and its parameter object under the JSON keys request and para.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.google.gson.annotations.SerializedName

data class SubCategoryRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: SubCategoryRequestModel
)
