/*
 * Gson-mapped envelope pairing a "request" string with a HomeCategoryRequestWitoutAdModel payload
 * under "para".
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.google.gson.annotations.SerializedName

data class HomeCategoryWithoutAdRequest (
    @SerializedName("request")
    var request: String = "",
    @SerializedName("para")
    var para: HomeCategoryRequestWitoutAdModel


)
