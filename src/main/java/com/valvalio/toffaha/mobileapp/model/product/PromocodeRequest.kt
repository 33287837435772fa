/*
 * Wraps a promo code call: a request name plus its parameters.
 */
package com.valvalio.toffaha.mobileapp.model.product

import com.google.gson.annotations.SerializedName

data class PromocodeRequest(

	@SerializedName("request")
	val request: String = "",

	@SerializedName("para")
	val para: PromocodeRequestModel
)
