/*
 * Holds the parameters for adding an item to the cart, written out by Gson under snake_case keys.
 * The properties are mutable, so callers can set them one by one after construction. Any property
 * left unset is sent as an empty string rather than omitted.
 */
package com.valvalio.toffaha.mobileapp.model.addtocart

import com.google.gson.annotations.SerializedName

data class AddToCartRequestModel (
	@field:SerializedName("quantity")
	var quantity: String = "",

	@field:SerializedName("user_id")
	var userId: String = "",

	@field:SerializedName("api_token")
	var apiToken: String = "",

	@field:SerializedName("product_id")
	var productId: String = "",

	@field:SerializedName("product_unit_id")
	var productUnitId: String = "",

	@field:SerializedName("device_type")
	var deviceType: String = "",

	@field:SerializedName("promotion_id")
	var promotionId: String = "",

	@field:SerializedName("deviceid")
	var deviceid: String = "",

	@field:SerializedName("pagename")
	var pagename : String="",

	@field:SerializedName("comment")
	var comment: String = "",

	@field:SerializedName("bundle_id")
	var bundleId: String = ""
)
