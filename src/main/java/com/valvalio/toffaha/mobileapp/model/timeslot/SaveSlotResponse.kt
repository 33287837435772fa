/*
 * Gson-mapped response that adds a required "data" payload to the shared response fields.
 */
package com.valvalio.toffaha.mobileapp.model.timeslot

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class SaveSlotResponse(
	@SerializedName("data")
	var data: SaveSlotData
) : CommonResponseModel()
