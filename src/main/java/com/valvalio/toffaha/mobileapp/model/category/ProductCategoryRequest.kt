/*
 * Wraps a ProductCategoryRequestModel under JSON key "para" beside a "request" string, for Gson
 * serialization.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.google.gson.annotations.SerializedName

data class ProductCategoryRequest (

    @SerializedName("request")
    val request: String = "",

    @SerializedName("para")
    val para: ProductCategoryRequestModel
)
