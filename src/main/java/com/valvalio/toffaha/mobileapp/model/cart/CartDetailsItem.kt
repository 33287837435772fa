/*
 * Describes one cart line as Gson reads it: product names, units and origins in both English and
 * Arabic, plus quantity, price, subtotal, comment and identifiers.
 */
package com.valvalio.toffaha.mobileapp.model.cart

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Kotlin generates a no-argument constructor and keys missing from
 * the JSON keep those defaults. Quantity, price and subtotal stay strings, so any arithmetic must
 * parse them first. isPromotion is the only numeric field, an Int rather than a Boolean.
 */
data class CartDetailsItem(
    @SerializedName("product_name_ar") val productNameAr: String = "",
    @SerializedName("unit") val unit: String = "",
    @SerializedName("quantity") val quantity: String = "",
    @SerializedName("product_image") val productImage: String = "",
    @SerializedName("price") val price: String = "",
    @SerializedName("origin_en") val originEn: String = "",
    @SerializedName("origin_ar") val originAr: String = "",
    @SerializedName("product_id") val productId: String = "",
    @SerializedName("product_unit_id") val productUnitId: String = "",
    @SerializedName("unit_ar") val unitAr: String = "",
    @SerializedName("sub_total") val subTotal: String = "",
    @SerializedName("is_promotion") val isPromotion: Int = 0,
    @SerializedName("id") val id: String = "",
    @SerializedName("product_name") val productName: String = "",
    @SerializedName("comment") val comment: String = "",
    @SerializedName("bundle_id") val bundleId: String = ""
)
