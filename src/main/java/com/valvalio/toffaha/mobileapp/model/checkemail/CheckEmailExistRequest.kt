/*
 * Pairs a request string with a CheckEmailExistRequestModel that Gson nests under the JSON key
 * para.
 */
package com.valvalio.toffaha.mobileapp.model.checkemail

import com.google.gson.annotations.SerializedName

data class CheckEmailExistRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: CheckEmailExistRequestModel
)
