/*
 * Carries one loyalty item decoded by Gson, with each property bound to its JSON key by
 * @SerializedName and the Arabic and English names and descriptions side by side.
 */
package com.valvalio.toffaha.mobileapp.model.loyalty

import com.google.gson.annotations.SerializedName

/**
 * displayOrder and productId are typed Any, so Gson keeps whatever JSON type arrives, such as a
 * number read as a Double.
 */
data class LoyaltyProduct(
    @SerializedName("amount")
    var amount: String,
    @SerializedName("created")
    var created: String,
    @SerializedName("desc_ar")
    var descAr: String,
    @SerializedName("desc_en")
    var descEn: String,
    @SerializedName("display_order")
    var displayOrder: Any,
    @SerializedName("id")
    var id: String,
    @SerializedName("image")
    var image: String,
    @SerializedName("modified")
    var modified: String,
    @SerializedName("name_ar")
    var nameAr: String,
    @SerializedName("name_en")
    var nameEn: String,
    @SerializedName("point")
    var point: String,
    @SerializedName("product_id")
    var productId: Any,
    @SerializedName("status")
    var status: String,
    @SerializedName("type")
    var type: String
)
