/*
 * Holds the search parameters serialized as the "para" object of SearchRequest; every field is a
 * string that defaults to empty when not supplied.
 */
package com.valvalio.toffaha.mobileapp.model.search

import com.google.gson.annotations.SerializedName

data class SearchRequestModel(
    @SerializedName("api_token")
    val apiToken: String = "",
    @SerializedName("device_type")
    val deviceType: String = "",
    @SerializedName("deviceid")
    val deviceid: String = "",
    @SerializedName("search_text")
    val searchText: String = "",
    @SerializedName("user_id")
    val user_id: String = ""
)
