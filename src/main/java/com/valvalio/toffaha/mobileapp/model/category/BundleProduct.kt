/*
 * Links one bundle to one product through bundle_id and product_id, and carries that product's
 * data as a list of ProductDataItem read from product_data.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.google.gson.annotations.SerializedName

/**
 * The productData list may hold null entries, so readers must check each item.
 */
data class BundleProduct(

	@field:SerializedName("bundle_id")
	var bundleId: String,

	@field:SerializedName("created")
	var created: String,

	@field:SerializedName("id")
	var id: String,

	@field:SerializedName("modified")
	var modified: String,

	@field:SerializedName("product_data")
	var productData: List<ProductDataItem?>,

	@field:SerializedName("product_id")
	var productId: String
)
