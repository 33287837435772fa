/*
 * Request envelope pairing a request name with the add-to-cart parameters under para.
 */
package com.valvalio.toffaha.mobileapp.model.addtocart

import com.google.gson.annotations.SerializedName

data class AddToCartRequest (
	@field:SerializedName("request")
	val request: String = "",

	@field:SerializedName("para")
	val para: AddToCartRequestModel
)
