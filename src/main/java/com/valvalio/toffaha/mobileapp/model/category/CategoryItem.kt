/*
 * Holds one category record as Gson reads it from JSON, with each annotated property bound by
 * @SerializedName to a snake_case key. Every annotated value, including ids, flags such as
 * has_subcategory and the display order, is kept as a String, so any numeric or yes/no meaning is
 * left to the code that reads it.
 */
package com.valvalio.toffaha.mobileapp.model.category

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor,
 * which Gson can use, so a key missing from the JSON leaves its field at "" and subCategory at
 * null. subCategory has no annotation, so Gson matches it only to a key named exactly subCategory.
 */
data class CategoryItem(
    @SerializedName( "cat_name")
    var catName: String="",

    @SerializedName( "cat_name_ar")
    var catNameAr: String="",

    @SerializedName( "created")
    var created: String="",

    @SerializedName( "new_design")
    var newDesign: String="",

    @SerializedName( "displayorder")
    var displayorder: String="",

    @SerializedName( "modified_date")
    var modifiedDate: String="",

    @SerializedName( "cat_name_en")
    var catNameEn: String="",

    @SerializedName( "has_subcategory")
    var hasSubcategory: String="",

    @SerializedName( "cat_image_ar")
    var catImageAr: String="",

    @SerializedName( "parent_id")
    var parentId: String="",

    @SerializedName( "cat_id")
    var catId: String="",

    @SerializedName( "modified")
    var modified: String="",

    @SerializedName( "created_date")
    var createdDate: String="",

    @SerializedName( "right_image")
    var rightImage: String="",

    @SerializedName( "cat_image_en")
    var catImageEn: String="",

    @SerializedName( "left_image")
    var leftImage: String="",

    @SerializedName( "status")
    var status: String="",

    @SerializedName( "master_cat_id")
    var masterCatId: String="",

    @SerializedName( "cat_tips_en")
    var catTipsEn: String="",

    @SerializedName( "cat_tips_ar")
    var catTipsAr: String="",

    @SerializedName( "has_master_category")
    var hasMasterCategory: String="",

    var subCategory: List<SubCategoryData>?=null
)
