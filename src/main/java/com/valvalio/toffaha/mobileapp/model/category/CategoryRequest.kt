/*
 * Gson envelope pairing a request string with category parameters under the keys request and para.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.google.gson.annotations.SerializedName

data class CategoryRequest (
    @SerializedName("request")
    var request: String = "",
    @SerializedName("para")
    var para: CategoryRequestModel
)
