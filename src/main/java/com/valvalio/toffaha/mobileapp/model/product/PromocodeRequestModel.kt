/*
 * Carries the parameters for a promo code check, each sent by Gson under its snake_case key as a
 * string, including the order amount.
 */
package com.valvalio.toffaha.mobileapp.model.product

import com.google.gson.annotations.SerializedName

data class PromocodeRequestModel(

	@SerializedName("api_token")
	val apiToken: String = "",

	@SerializedName("device_type")
	val deviceType: String = "",

	@SerializedName("deviceid")
	val deviceid: String = "",

	@SerializedName("user_id")
	val userId: String = "",

	@SerializedName("promo_code")
	val promoCode: String = "",

	@SerializedName("order_amount")
	val orderAmount: String = ""
)
