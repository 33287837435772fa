/*
 * One search result as Gson builds it from JSON: a product, its category, its image and sale-type
 * lists, and a type string.
 */
package com.valvalio.toffaha.mobileapp.model.search

import com.google.gson.annotations.SerializedName
import com.valvalio.toffaha.mobileapp.model.product.ProductImageItem
import com.valvalio.toffaha.mobileapp.model.product.ProductSaleTypeItem

data class SearchResponseDataItem(

	@SerializedName("Category")
	val category: SearchResponseCategory,

	@SerializedName("ProductImage")
	val productImage: List<ProductImageItem>?,

	@SerializedName("ProductSaleType")
	val productSaleType: List<ProductSaleTypeItem>?,

	@SerializedName("Product")
	val product: SearchResponseProduct,

	@SerializedName("type")
	val type: String = ""
)
