/*
 * Wraps the parameter object under the JSON key para, beside a request string that defaults to
 * empty.
 */
package com.valvalio.toffaha.mobileapp.model.expressdelivery

import com.google.gson.annotations.SerializedName

data class ExpressDeliveryRequest(
    @SerializedName("request")
    val request: String = "",
    @SerializedName("para")
    val para: ExpressDeliveryRequestModel
)
