/*
 * Gson request body that pairs a request name with its ProductRequestModel parameters under
 * "para".
 */
package com.valvalio.toffaha.mobileapp.model.product

import com.google.gson.annotations.SerializedName

data class ProductRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: ProductRequestModel
)
