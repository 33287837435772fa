/*
 * Wraps a request name and a ReleaseSlotModel as the para field.
 */
package com.valvalio.toffaha.mobileapp.model

import com.google.gson.annotations.SerializedName

data class ReleaseSlotRequest (

    @SerializedName("request") var request: String,
    @SerializedName("para") var para: ReleaseSlotModel

)
