/*
 * Gson target for search results: "data" stays null when absent, beside fields inherited from
 * CommonResponseModel.
 */
package com.valvalio.toffaha.mobileapp.model.search

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class SearchResponse(
    @SerializedName("data")
    val data: List<SearchResponseDataItem>?
) : CommonResponseModel() {

}
