/*
 * Parses a response whose shared fields come from CommonResponseModel, while its data object holds
 * a list of business rules and a list of areas.
 */
package com.valvalio.toffaha.mobileapp.model.expressdelivery

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class ExpressDeliveryResponse(
    @SerializedName("data")
    val data: ExpressDeliveryResponseData
) : CommonResponseModel(){

    data class ExpressDeliveryResponseData(
        @SerializedName("businessrule")
        val businessRule: List<ExpressDeliveryResponseBusinessrule>,
        @SerializedName("area")
        val area: List<ExpressDeliveryResponseArea>
    )
}
