/*
 * Parses a track-order reply: the fields from CommonResponseModel plus the paged order data.
 */
package com.valvalio.toffaha.mobileapp.model.trackorder

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class TrackOrderResponse(
    @SerializedName("data")
    var data: TrackOrderResponseData,
) : CommonResponseModel()
