/*
 * Wraps one entry of the response list, reading its subcategory from the Category key.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.google.gson.annotations.SerializedName

data class SubCategoryResponseDataItem(
    @SerializedName("Category")
    val productCategory: SubCategory,

    )
