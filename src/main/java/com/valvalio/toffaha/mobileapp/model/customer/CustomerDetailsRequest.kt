/*
 * Gson serialises this body as a request name plus its nested "para" parameter object.
 */
package com.valvalio.toffaha.mobileapp.model.customer

import com.google.gson.annotations.SerializedName

/**
 * para has no default, so callers must always supply it.
 */
data class CustomerDetailsRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: CustomerDetailsRequestModel
)
