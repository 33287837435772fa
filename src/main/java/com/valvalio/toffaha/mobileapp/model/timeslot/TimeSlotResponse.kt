/*
 * Wraps a list of TimeSlotDataItem under the JSON key data and extends CommonResponseModel;
 * callers must handle a null list.
 */
package com.valvalio.toffaha.mobileapp.model.timeslot

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class TimeSlotResponse(
    @SerializedName("data")
    val data: List<TimeSlotDataItem>?
) : CommonResponseModel()
