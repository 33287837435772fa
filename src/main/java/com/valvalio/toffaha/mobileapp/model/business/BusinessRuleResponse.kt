/*
 * Business rule response: the shared CommonResponseModel fields plus one Businessrule object read
 * from the data key.
 */
package com.valvalio.toffaha.mobileapp.model.business

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.google.gson.annotations.SerializedName

data class BusinessRuleResponse(
        @SerializedName("data")
        val data: Businessrule
) : CommonResponseModel()
