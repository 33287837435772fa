/*
 * Token and device fields that Gson serializes as CardRequest's para object; each defaults to an
 * empty string.
 */
package com.valvalio.toffaha.mobileapp.model.card

import com.google.gson.annotations.SerializedName

data class CardRequestModel(
    @SerializedName("api_token"   ) val apiToken   : String = "",
    @SerializedName("device_type" ) val deviceType : String = "",
    @SerializedName("deviceid"    ) val deviceid   : String = ""
)
