/*
 * Wraps the about-us parameters under the key para, next to a request string that defaults to
 * empty.
 */
package com.valvalio.toffaha.mobileapp.model.aboutus

import com.google.gson.annotations.SerializedName

data class AboutUsRequest(

	@SerializedName("para")
	val para: AboutUsRequestModel,

	@SerializedName("request")
	val request: String = ""
)
