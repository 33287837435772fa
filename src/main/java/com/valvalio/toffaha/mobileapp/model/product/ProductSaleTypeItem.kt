/*
 * Holds one way a product can be sold, with each field read by Gson from the JSON key named in its
 * annotation and kept as a string. Only quantity and isChecked can be changed after creation.
 */
package com.valvalio.toffaha.mobileapp.model.product

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Generates the Parcelable code, so an item can be passed in an Intent or Bundle along with its
 * current quantity and isChecked values.
 */
@Parcelize
data class ProductSaleTypeItem(

	@field:SerializedName("quantity")
	var quantity: String = "",

	@field:SerializedName("created")
	val created: String = "",

	@field:SerializedName("description")
	val description: String = "",

	@field:SerializedName("net_price")
	val netPrice: String = "",

	@field:SerializedName("unit_type")
	val unitType: String = "",

	@field:SerializedName("price")
	val price: String = "",

	@field:SerializedName("unit_type_ar")
	val unitTypeAr: String = "",

	@field:SerializedName("is_price_change")
	val isPriceChange: String = "",

	@field:SerializedName("modified")
	val modified: String = "",

	@field:SerializedName("id")
	val id: String = "",

	@field:SerializedName("p_id")
	val pId: String = "",

	@field:SerializedName("previous_price")
	val previousPrice: String = "",

	@field:SerializedName("weight_type")
	val weightType: String = "",

	@field:SerializedName("image")
	val image: String = "",

	var isChecked: Boolean = false
): Parcelable
