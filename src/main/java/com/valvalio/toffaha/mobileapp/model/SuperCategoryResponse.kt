/*
 * Response whose "data" key holds a SuperCategoryData, beside the fields inherited from
 * CommonResponseModel.
 */
package com.valvalio.toffaha.mobileapp.model

import com.google.gson.annotations.SerializedName

data class SuperCategoryResponse(
    @SerializedName("data")
    var data:SuperCategoryData,
    ) : CommonResponseModel()
