/*
 * Maps one category JSON object, keeping every value, including ids, flags, display order and
 * dates, as a raw string.
 */
package com.valvalio.toffaha.mobileapp.model.search

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor that Gson uses,
 * leaving absent keys as empty strings; callers must parse displayorder, parentId or catId before
 * numeric use.
 */
data class SearchResponseCategory(
    @SerializedName("cat_name")
    val catName: String = "",
    @SerializedName("created")
    val created: String = "",
    @SerializedName("new_design")
    val newDesign: String = "",
    @SerializedName("displayorder")
    val displayorder: String = "",
    @SerializedName("modified_date")
    val modifiedDate: String = "",
    @SerializedName("cat_name_en")
    val catNameEn: String = "",
    @SerializedName("has_subcategory")
    val hasSubcategory: String = "",
    @SerializedName("cat_image_ar")
    val catImageAr: String = "",
    @SerializedName("parent_id")
    val parentId: String = "",
    @SerializedName("cat_id")
    val catId: String = "",
    @SerializedName("modified")
    val modified: String = "",
    @SerializedName("created_date")
    val createdDate: String = "",
    @SerializedName("cat_image_en")
    val catImageEn: String = "",
    @SerializedName("status")
    val status: String = ""
)
