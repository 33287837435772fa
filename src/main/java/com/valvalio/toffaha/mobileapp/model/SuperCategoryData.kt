/*
 * Wraps the CategoryItem that Gson reads from a JSON object's "Category" key.
 */
package com.valvalio.toffaha.mobileapp.model

import com.valvalio.toffaha.mobileapp.model.category.CategoryItem
import com.google.gson.annotations.SerializedName

data class SuperCategoryData(
    @SerializedName("Category")
    var category: CategoryItem,
)
