/*
 * Wraps a request string and its CardRequestModel parameters for Gson serialization.
 */
package com.valvalio.toffaha.mobileapp.model.card

import com.google.gson.annotations.SerializedName

data class CardRequest(
    @SerializedName("request" ) val request : String   = "",
    @SerializedName("para"    ) val para    : CardRequestModel
)
