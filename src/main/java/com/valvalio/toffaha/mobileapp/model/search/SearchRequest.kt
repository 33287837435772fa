/*
 * Gson-mapped envelope pairing a request string with its SearchRequestModel parameters under
 * "para".
 */
package com.valvalio.toffaha.mobileapp.model.search

import com.google.gson.annotations.SerializedName

data class SearchRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: SearchRequestModel
)
