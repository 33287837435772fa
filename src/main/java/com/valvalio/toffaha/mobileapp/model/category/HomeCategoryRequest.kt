/*
 * Same envelope shape as CategoryRequest, but its para holds a HomeCategoryRequestModel instead.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.google.gson.annotations.SerializedName

data class HomeCategoryRequest (
    @SerializedName("request")
    var request: String = "",
    @SerializedName("para")
    var para: HomeCategoryRequestModel
)
