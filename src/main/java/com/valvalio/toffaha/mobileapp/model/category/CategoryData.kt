/*
 * Pairs one category with one ad, read by Gson from the JSON keys "Category" and "Ad".
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.valvalio.toffaha.mobileapp.model.Ad
import com.google.gson.annotations.SerializedName

data class CategoryData(
    @SerializedName( "Category")
    var category: CategoryItem,
    @SerializedName( "Ad")
    var ad: Ad
)
