/*
 * Envelope pairing a request name with its slot parameters under the para key.
 */
package com.valvalio.toffaha.mobileapp.model

import com.google.gson.annotations.SerializedName

data class ReleaseSlotExpressDeliveryRequest (

    @SerializedName("request") var request: String,
    @SerializedName("para") var para: ReleaseSlotExpressDeliveryModel
)
