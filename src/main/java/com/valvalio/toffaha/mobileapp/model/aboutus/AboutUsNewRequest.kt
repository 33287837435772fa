/*
 * Request body that pairs the "para" parameter object with a "request" string, which defaults to
 * empty.
 */
package com.valvalio.toffaha.mobileapp.model.aboutus

import com.google.gson.annotations.SerializedName

data class AboutUsNewRequest(
    @SerializedName("para")
    val para: AboutUsNewRequestModel,
    @SerializedName("request")
    val request: String = ""
)
