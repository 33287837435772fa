/*
 * Pairs a "request" string with a FeedbackRequestModel under "para" for Gson.
 */
package com.valvalio.toffaha.mobileapp.model.feedback

import com.google.gson.annotations.SerializedName

data class FeedbackRequest(
    @SerializedName("request")
    var request: String = "",
    @SerializedName("para")
    var para: FeedbackRequestModel
)
