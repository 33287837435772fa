/*
 * Gson maps a JSON object's "Area" and "Businessrule" keys onto two typed fields.
 */
package com.valvalio.toffaha.mobileapp.model.expressdelivery

import com.google.gson.annotations.SerializedName

data class ExpressDeliveryResponseData(
    @SerializedName("Area")
    val area: ExpressDeliveryResponseArea,
    @SerializedName("Businessrule")
    val businessrule: ExpressDeliveryResponseBusinessrule
)
