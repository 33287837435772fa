/*
 * Holds one bundle's record as Gson reads it from JSON, with each field bound by @SerializedName
 * to a snake_case key and separate Arabic and English versions of the name and description.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.google.gson.annotations.SerializedName

/**
 * All fields are typed String, including price, previous price, expiry and the timer flag, so any
 * number, date or true/false reading of them falls to the code that uses this object.
 */
data class BundleObj(

	@field:SerializedName("bundle_expiry")
	var bundleExpiry: String,

	@field:SerializedName("is_timer_show")
	var isTimerShow: String,

	@field:SerializedName("bundle_image")
	var bundleImage: String,

	@field:SerializedName("bundle_name_ar")
	var bundleNameAr: String,

	@field:SerializedName("bundle_name_en")
	var bundleNameEn: String,

	@field:SerializedName("bundle_description_en")
	var bundleDescriptionEn: String,

	@field:SerializedName("bundle_description_ar")
	var bundleDescriptionAr: String,

	@field:SerializedName("category_id")
	var categoryId: String,

	@field:SerializedName("created")
	var created: String,

	@field:SerializedName("id")
	var id: String,

	@field:SerializedName("modified")
	var modified: String,

	@field:SerializedName("previous_price")
	var previousPrice: String,

	@field:SerializedName("price")
	var price: String,

	@field:SerializedName("status")
	var status: String
,
    @field:SerializedName("details")
    var details: String
)
