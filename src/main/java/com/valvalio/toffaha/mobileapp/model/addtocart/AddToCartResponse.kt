/*
 * Extends CommonResponseModel with the add-to-cart payload read from the JSON key data.
 */
package com.valvalio.toffaha.mobileapp.model.addtocart

import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.google.gson.annotations.SerializedName

data class AddToCartResponse (
	@field:SerializedName("data")
	val data: AddToCartResponseModel
) : CommonResponseModel()
