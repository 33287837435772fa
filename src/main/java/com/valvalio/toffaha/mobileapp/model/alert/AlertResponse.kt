/*
 * Alert response: the shared CommonResponseModel fields plus a list of alert items.
 */
package com.valvalio.toffaha.mobileapp.model.alert

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class AlertResponse(
        @SerializedName("data")
        val data: List<AlertResponseDataItem?>?
): CommonResponseModel()
