/*
 * Holds one subcategory record parsed by Gson from JSON, with every server value (flags, display
 * order and dates included) kept as a string and its product list attached.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Because productData has no default, Kotlin generates no no-argument constructor, so Gson builds
 * instances without running one; keys missing from the JSON then leave fields null rather than the
 * empty-string defaults. The product list is read from either "product_data" or "products", and
 * both the list and its items may be null.
 */
data class SubCategory(

	@field:SerializedName("cat_id")
	val catId: String = "",

	@field:SerializedName("parent_id")
	val parentId: String = "",

	@field:SerializedName("cat_name")
	val catName: String = "",

	@field:SerializedName("cat_name_en")
	val catNameEn: String = "",

	@field:SerializedName("cat_tips_en")
	val catTipsEn: String = "",

	@field:SerializedName("cat_tips_ar")
	val catTipsAr: String = "",

	@field:SerializedName("created")
	val created: String = "",

	@field:SerializedName("new_design")
	val newDesign: String = "",

	@field:SerializedName("displayorder")
	val displayorder: String = "",

	@field:SerializedName("modified_date")
	val modifiedDate: String = "",

	@field:SerializedName("cat_image_en")
	val catImageEn: String = "",

	@field:SerializedName("cat_image_ar")
	val catImageAr: String = "",

	@field:SerializedName("has_subcategory")
	val hasSubcategory: String = "",

	@field:SerializedName("one_product")
	val oneProduct: String = "",

	@field:SerializedName("modified")
	val modified: String = "",

	@field:SerializedName("created_date")
	val createdDate: String = "",

	@field:SerializedName("status")
	val status: String = "",

	@field:SerializedName(value = "product_data", alternate = ["products"])
	val productData: ArrayList<ProductDataItem?>?
)
