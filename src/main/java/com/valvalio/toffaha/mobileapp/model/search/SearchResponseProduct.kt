/*
 * Holds one product's fields under the search response's JSON keys, with every value kept as a
 * String, flags, discounts, IDs and timestamps included; turning them into numbers, booleans or
 * dates is left to the code that reads them.
 */
package com.valvalio.toffaha.mobileapp.model.search

import com.google.gson.annotations.SerializedName

data class SearchResponseProduct(

	@SerializedName("p_desc_en")
	val pDescEn: String = "",

	@SerializedName("flat_discount")
	val flatDiscount: String = "",

	@SerializedName("created")
	val created: String = "",

	@SerializedName("is_home_banner")
	val isHomeBanner: String = "",

	@SerializedName("p_desc")
	val pDesc: String = "",

	@SerializedName("discount_apply")
	val discountApply: String = "",

	@SerializedName("modified_date")
	val modifiedDate: String = "",

	@SerializedName("p_name_en")
	val pNameEn: String = "",

	@SerializedName("home_banner_message")
	val homeBannerMessage: String = "",

	@SerializedName("p_name")
	val pName: String = "",

	@SerializedName("cat_id")
	val catId: String = "",

	@SerializedName("percentage_discount")
	val percentageDiscount: String = "",

	@SerializedName("modified")
	val modified: String = "",

	@SerializedName("created_date")
	val createdDate: String = "",

	@SerializedName("p_image")
	val pImage: String="",

	@SerializedName("p_availability")
	val pAvailability: String = "",

	@SerializedName("barcode")
	val barcode: String = "",

	@SerializedName("p_id")
	val pId: String = "",

	@SerializedName("home_banner_message_arabic")
	val homeBannerMessageArabic: String="",

	@SerializedName("status")
	val status: String = ""
)
