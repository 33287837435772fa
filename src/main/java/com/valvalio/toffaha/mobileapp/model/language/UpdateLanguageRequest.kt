/*
 * Gson-mapped request envelope that pairs a request string with a nested parameter object
 * serialized under "para".
 */
package com.valvalio.toffaha.mobileapp.model.language

import com.google.gson.annotations.SerializedName

data class UpdateLanguageRequest (

    @SerializedName("request")
    val request: String = "",

    @SerializedName("para")
    val para: UpdateLanguageRequestModel
)
