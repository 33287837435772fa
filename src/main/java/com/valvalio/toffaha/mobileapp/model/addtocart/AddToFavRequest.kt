/*
 * Wraps the favourite-product parameters under the para key, with the request key naming the call.
 */
package com.valvalio.toffaha.mobileapp.model.addtocart

import com.google.gson.annotations.SerializedName

data class AddToFavRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: AddToFavRequestModel
)
