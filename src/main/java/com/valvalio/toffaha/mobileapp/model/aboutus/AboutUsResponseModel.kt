/*
 * Adds a nullable list of CmspageDataItem under the data key to the shared response fields, so
 * readers must handle a missing list.
 */
package com.valvalio.toffaha.mobileapp.model.aboutus

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class AboutUsResponseModel(

	@SerializedName("data")
	val data: List<CmspageDataItem>?

) : CommonResponseModel()
