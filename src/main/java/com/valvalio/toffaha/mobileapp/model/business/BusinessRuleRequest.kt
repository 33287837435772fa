/*
 * Outgoing request envelope: a request name plus its parameter object under para.
 */
package com.valvalio.toffaha.mobileapp.model.business

import com.google.gson.annotations.SerializedName

data class BusinessRuleRequest(

        @SerializedName("request")
        var request: String = "",

        @SerializedName("para")
        var para: BusinessRuleRequestModel
)
