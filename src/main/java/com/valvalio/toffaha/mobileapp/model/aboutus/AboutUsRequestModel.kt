/*
 * Carries the page id, token and device fields that Gson writes under the mapped keys. Any field
 * left unset is sent as an empty string.
 */
package com.valvalio.toffaha.mobileapp.model.aboutus

import com.google.gson.annotations.SerializedName

data class AboutUsRequestModel(

	@SerializedName("page_id")
	val pageId: String = "",

	@SerializedName("api_token")
	val apiToken: String = "",

	@SerializedName("device_type")
	val deviceType: String = "",

	@SerializedName("deviceid")
	val deviceid: String = ""
)
