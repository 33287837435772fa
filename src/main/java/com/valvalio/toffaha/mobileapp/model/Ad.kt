/*
 * Gson-mapped model of one ad entry, with each property bound to a snake_case JSON key through
 * @SerializedName.
 */
package com.valvalio.toffaha.mobileapp.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a mutable non-null String; product_id and product_ids are separate keys held
 * in separate properties.
 */
data class Ad(

    @SerializedName("id")
    var id: String,

    @SerializedName("ad_image")
    var adImage: String,

    @SerializedName("banner_type")
    var banner_type: String,

    @SerializedName("ad_type")
    var ad_type: String,

    @SerializedName("category_id")
    var category_id: String,

    @SerializedName("subcategory_id")
    var subcategory_id: String,

    @SerializedName("product_id")
    var productId: String,

    @SerializedName("product_ids")
    var product_ids: String,

    @SerializedName("status")
    var status: String
)
