/*
 * Wraps the checkout parameters in an envelope that Gson writes under the request and para keys.
 */
package com.valvalio.toffaha.mobileapp.model.checkout

import com.google.gson.annotations.SerializedName

data class CheckOutRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: CheckOutRequestModel
)
