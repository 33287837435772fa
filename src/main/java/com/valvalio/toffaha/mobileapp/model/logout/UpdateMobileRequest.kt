/*
 * Gson request envelope that pairs a request string with an UpdateMobileRequestModel payload sent
 * under the "para" key.
 */
package com.valvalio.toffaha.mobileapp.model.logout

import com.google.gson.annotations.SerializedName

data class UpdateMobileRequest(
        @SerializedName("request")
        val request: String = "",
        @SerializedName("para")
        val para: UpdateMobileRequestModel
)
